/*
 * Shared stateless Function that casts its input to Intent and returns
 * ChatFragment.parseIntentResult for it; input of another type throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class IntentResultFunction implements Function {
    private static final IntentResultFunction instance = new IntentResultFunction();

    private IntentResultFunction() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object t) {
        return ChatFragment.parseIntentResult((Intent) t);
    }
}
