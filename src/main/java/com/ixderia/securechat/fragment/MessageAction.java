/*
 * RxJava Action1 that passes each emitted Message2, with the fragment captured by create, to
 * ChatFragment.handleMessage; a non-null item of another type fails the cast with
 * ClassCastException.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.message.Message2;

import rx.functions.Action1;

final class MessageAction implements Action1 {

    private final ChatFragment chatFragment;

    private MessageAction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Action1 create(ChatFragment chatFragment) {
        return new MessageAction(chatFragment);
    }

    @Override
    public void call(Object o) {
        ChatFragment.handleMessage(chatFragment, (Message2) o);
    }
}
