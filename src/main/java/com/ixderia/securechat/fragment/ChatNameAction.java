/*
 * RxJava Action1 that hands each emitted value, cast to String, to ChatFragment.setChatName
 * together with the fragment captured by create; it keeps no other state.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatNameAction implements Action1 {

    private final ChatFragment chatFragment;

    private ChatNameAction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Action1 create(ChatFragment chatFragment) {
        return new ChatNameAction(chatFragment);
    }

    @Override
    public void call(Object o) {
        ChatFragment.setChatName(chatFragment, (String) o);
    }
}
