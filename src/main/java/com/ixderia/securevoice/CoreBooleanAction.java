/*
 * A single shared stateless action that casts each value it receives to Boolean and passes it to
 * CoreManager.applyEnabled. A non-Boolean value throws ClassCastException.
 */
package com.ixderia.securevoice;

import rx.functions.Action1;

final class CoreBooleanAction implements Action1 {
    private static final CoreBooleanAction INSTANCE = new CoreBooleanAction();

    private CoreBooleanAction() {
    }

    public static Action1 lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void call(Object flag) {
        CoreManager.applyEnabled((Boolean) flag);
    }
}
