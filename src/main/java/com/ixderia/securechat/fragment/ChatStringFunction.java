/*
 * RxJava Func1 that passes each String, with the captured fragment, to ChatFragment.handleString
 * and returns whatever that method produces as the mapped value.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Func1;

final class ChatStringFunction implements Func1 {

    private final ChatFragment chatFragment;

    private ChatStringFunction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Func1 create(ChatFragment chatFragment) {
        return new ChatStringFunction(chatFragment);
    }
    @Override
    public Object call(Object o) {
        return ChatFragment.handleString(chatFragment, (String) o);
    }
}
