/*
 * Stateless Func1 that maps any input to null; used with onErrorReturn, it turns a failed photo
 * request into null, which a later filter drops.
 */
package com.ixderia.securechat.service;

import rx.functions.Func1;

final class EmptyBodyOnErrorFunc implements Func1 {
    private static final EmptyBodyOnErrorFunc INSTANCE = new EmptyBodyOnErrorFunc();

    private EmptyBodyOnErrorFunc() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return null;
    }
}
