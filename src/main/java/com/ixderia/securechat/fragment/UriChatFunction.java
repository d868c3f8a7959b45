/*
 * RxJava Func1 that maps each Uri, together with the fragment captured by create, through
 * ChatFragment.handleUri and returns that method's result as its output.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import rx.functions.Func1;

final class UriChatFunction implements Func1 {

    private final ChatFragment chatFragment;

    private UriChatFunction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Func1 create(ChatFragment chatFragment) {
        return new UriChatFunction(chatFragment);
    }

    @Override
    public Object call(Object o) {
        return ChatFragment.handleUri(chatFragment, (Uri) o);
    }
}
