/*
 * A single shared stateless action that casts each value it receives to Throwable and passes it to
 * CoreManager.handleError. A non-Throwable value throws ClassCastException.
 */
package com.ixderia.securevoice;

import rx.functions.Action1;

final class CoreErrorHandler implements Action1 {
    private static final CoreErrorHandler INSTANCE = new CoreErrorHandler();

    private CoreErrorHandler() {
    }

    public static Action1 lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        CoreManager.handleError((Throwable) error);
    }
}
