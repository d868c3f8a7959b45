/*
 * Stateless shared Func1 that casts its argument to String and returns Discovery.autodiscoverHost
 * of it, whatever type that call yields.
 */
package com.ixderia.securechat.service;

import com.ixderia.billing.discovery.Discovery;

import rx.functions.Func1;

final class ValidateStringFunc implements Func1 {
    private static final ValidateStringFunc INSTANCE = new ValidateStringFunc();

    private ValidateStringFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return Discovery.autodiscoverHost((String) o);
    }
}
