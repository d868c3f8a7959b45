/*
 * Stateless java8.util Function that casts its argument to Serializable and returns
 * PinActivity.lambda$start$1 applied to it. The single static instance is shared by every caller.
 */
package com.ixderia.securechat.activity;

import java.io.Serializable;

import java8.util.function.Function;

final class PinSerializableMapper implements Function {
    private static final PinSerializableMapper INSTANCE = new PinSerializableMapper();

    private PinSerializableMapper() {
    }

    public static Function lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object serializable) {
        return PinActivity.lambda$start$1((Serializable) serializable);
    }
}
