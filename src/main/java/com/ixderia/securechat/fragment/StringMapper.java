/*
 * Shared stateless Func1 that maps each String through the static ChatFragment.mapString and
 * returns the result; no fragment instance is needed.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Func1;

final class StringMapper implements Func1 {
    private static final StringMapper instance = new StringMapper();

    private StringMapper() {

    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return ChatFragment.mapString((String) input);
    }
}
