/*
 * Singleton Function that casts its input to Bundle and returns HeadsetService.parseExtras of it,
 * so that parser can be used in java8.util mapping chains.
 */
package com.ixderia.securechat.service;

import android.os.Bundle;

import java8.util.function.Function;

final class HeadsetExtrasFunction implements Function {
    private static final HeadsetExtrasFunction INSTANCE = new HeadsetExtrasFunction();

    private HeadsetExtrasFunction() {
    }

    public static Function instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return HeadsetService.parseExtras((Bundle) o);
    }
}
