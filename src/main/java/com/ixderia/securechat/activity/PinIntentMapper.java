/*
 * Stateless java8.util Function that applies PinActivity.lambda$start$0 to an Intent and returns
 * the result. The single static instance is shared by every caller.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class PinIntentMapper implements Function {
    private static final PinIntentMapper INSTANCE = new PinIntentMapper();

    private PinIntentMapper() {
    }

    public static Function lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object intent) {
        return PinActivity.lambda$start$0((Intent) intent);
    }
}
