/*
 * Shared stateless Function that maps an Intent to whatever ChatFragment.parseIntent returns for
 * it; its single instance is created when the class loads.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class IntentFunction implements Function {
    private static final IntentFunction instance = new IntentFunction();

    private IntentFunction() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object t) {
        return ChatFragment.parseIntent((Intent) t);
    }
}
