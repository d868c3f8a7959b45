/*
 * Function that passes each Uri, with the fragment captured by create, to ChatFragment.handleUri2
 * and returns the result; a non-null input that is not a Uri throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import java8.util.function.Function;

final class UriChatFunction2 implements Function {
    private final ChatFragment chatFragment;

    private UriChatFunction2(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Function create(ChatFragment chatFragment) {
        return new UriChatFunction2(chatFragment);
    }

    @Override
    public Object apply(Object t) {
        return ChatFragment.handleUri2(chatFragment, (Uri) t);
    }
}
