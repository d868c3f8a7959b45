package com.ixderia.securechat.muc.mvp;

import java.util.List;

import com.ixderia.securechat.message.Message2;

import rx.functions.Action1;

/**
 * Appends each emitted Message2 to the caller's list, so the list fills as the stream emits.
 */
final class MessageCollector implements Action1 {

    final private List items;

    private MessageCollector(List items) {
        this.items = items;
    }

    public static Action1 create(List list) {
        return new MessageCollector(list);
    }

    @Override
    public void call(Object thing) {

        items.add((Message2) thing);
    }
}
