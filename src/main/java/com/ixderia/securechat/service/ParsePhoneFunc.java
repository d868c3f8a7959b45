/*
 * Stateless shared Func1 that casts its argument to String and returns JidUtils.getDomain of it.
 * It differs from ParseEmailFunc only in that call.
 */
package com.ixderia.securechat.service;

import com.ixderia.securechat.crypto.JidUtils;

import rx.functions.Func1;

final class ParsePhoneFunc implements Func1 {
    private static final ParsePhoneFunc INSTANCE = new ParsePhoneFunc();

    private ParsePhoneFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return JidUtils.getDomain((String) o);
    }
}
