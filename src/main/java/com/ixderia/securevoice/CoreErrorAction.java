/*
 * A single shared stateless action that casts each value it receives to Throwable and hands it to
 * CoreManager.logError. A non-Throwable value throws ClassCastException.
 */
package com.ixderia.securevoice;

import rx.functions.Action1;

final class CoreErrorAction implements Action1 {
    private static final CoreErrorAction INSTANCE = new CoreErrorAction();

    private CoreErrorAction() {
    }

    public static Action1 lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        CoreManager.logError((Throwable) error);
    }
}
