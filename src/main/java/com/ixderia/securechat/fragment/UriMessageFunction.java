/*
 * RxJava Func1 that passes each Uri, with the fragment captured by create, to
 * ChatFragment.handleUriMessage and returns the result; a non-null input of another type fails the
 * cast.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import rx.functions.Func1;

final class UriMessageFunction implements Func1 {

    private final ChatFragment chatFragment;

    private UriMessageFunction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Func1 create(ChatFragment chatFragment) {
        return new UriMessageFunction(chatFragment);
    }

    @Override
    public Object call(Object o) {
        return ChatFragment.handleUriMessage(chatFragment, (Uri) o);
    }

}
