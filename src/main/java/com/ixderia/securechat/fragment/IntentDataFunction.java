/*
 * Shared stateless Function that casts its input to Intent and returns the result of
 * ChatFragment.parseIntentData for it; input of another type throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class IntentDataFunction implements Function {
    private static final IntentDataFunction instance = new IntentDataFunction();

    private IntentDataFunction() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object t) {
        return ChatFragment.parseIntentData((Intent) t);
    }
}
