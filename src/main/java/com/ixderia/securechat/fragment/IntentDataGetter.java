/*
 * Shared stateless Function that returns an Intent's data Uri through getData, which is null when
 * the intent carries no data.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class IntentDataGetter implements Function {
    private static final IntentDataGetter instance = new IntentDataGetter();

    private IntentDataGetter() {

    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object t) {
        return ((Intent) t).getData();
    }
}
