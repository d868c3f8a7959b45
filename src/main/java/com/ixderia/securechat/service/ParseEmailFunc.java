/*
 * Stateless shared Func1 that casts its argument to String and returns JidUtils.trimResource of
 * it, mapping a stream of strings one to one.
 */
package com.ixderia.securechat.service;

import com.ixderia.securechat.crypto.JidUtils;

import rx.functions.Func1;

final class ParseEmailFunc implements Func1 {
    private static final ParseEmailFunc INSTANCE = new ParseEmailFunc();

    private ParseEmailFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return JidUtils.trimResource((String) o);
    }
}
