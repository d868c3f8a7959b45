/*
 * Stateless singleton Function that casts its argument to a Bundle and returns
 * SecureChatProvider.resultOf for it; any non-Bundle argument throws ClassCastException.
 */
package com.ixderia.securechat.database;

import android.os.Bundle;

import java8.util.function.Function;

final class BundleFunction implements Function {
    private static final BundleFunction INSTANCE;

    static {
        INSTANCE = new BundleFunction();
    }

    private BundleFunction() {
    }

    public static Function getInstance() {
        return BundleFunction.INSTANCE;
    }

    @Override
    public Object apply(final Object b) {
        return SecureChatProvider.resultOf((Bundle)b);
    }
}
