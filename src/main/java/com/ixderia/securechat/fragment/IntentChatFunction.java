/*
 * Shared stateless Function that casts its input to Intent and returns whatever
 * ChatFragment.parseIntentChat yields for it; input of another type throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class IntentChatFunction implements Function {
    private static final IntentChatFunction instance = new IntentChatFunction();

    private IntentChatFunction() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object t) {
        return ChatFragment.parseIntentChat((Intent) t);
    }
}
