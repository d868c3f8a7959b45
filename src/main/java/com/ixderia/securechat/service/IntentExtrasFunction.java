/*
 * Singleton Function that casts its input to Intent and returns its extras Bundle, which Android
 * gives as null when the intent has no extras.
 */
package com.ixderia.securechat.service;

import android.content.Intent;

import java8.util.function.Function;

final class IntentExtrasFunction implements Function {
    private static final IntentExtrasFunction INSTANCE = new IntentExtrasFunction();

    private IntentExtrasFunction() {
    }

    public static Function instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return ((Intent) o).getExtras();
    }
}
