/*
 * Rx mapper that turns a matched message into its position in the list given at creation; indexOf
 * uses equals, so duplicates map to the first equal entry.
 */
package com.ixderia.securechat.muc.mvp;

import java.util.List;

import com.ixderia.securechat.message.Message2;

import rx.functions.Func1;

final class IndexOfMapper implements Func1 {
    private final List items;

    private IndexOfMapper(List messages) {
        this.items = messages;
    }

    public static Func1 create(List messages) {
        return new IndexOfMapper(messages);
    }

    @Override
    public Object call(Object object) {
        Message2 message2 = (Message2) object;
        return items.indexOf(message2);
    }
}
