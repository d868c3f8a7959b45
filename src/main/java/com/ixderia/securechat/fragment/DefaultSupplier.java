/*
 * Shared stateless Func0, built at class load, that invokes ChatFragment.defaultValue() on every
 * call and returns its result.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Func0;

final class DefaultSupplier implements Func0 {

    private static final DefaultSupplier instance = new DefaultSupplier();

    private DefaultSupplier() {

    }

    public static Func0 getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        return ChatFragment.defaultValue();
    }
}
