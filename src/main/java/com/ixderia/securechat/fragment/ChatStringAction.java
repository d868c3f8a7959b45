/*
 * RxJava Action1 that forwards each emitted String, together with the captured fragment, to
 * ChatFragment.processString; a non-null item of another type throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatStringAction implements Action1 {

    private final ChatFragment chatFragment;

    private ChatStringAction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Action1 create(ChatFragment chatFragment) {
        return new ChatStringAction(chatFragment);
    }

    @Override
    public void call(Object o) {
        ChatFragment.processString(chatFragment, (String) o);
    }
}
