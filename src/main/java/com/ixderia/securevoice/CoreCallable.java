/*
 * A Callable bound to one CoreManager. Its call() returns the result of CoreManager.fetchCallList
 * for that manager, so the work runs only when the callable is invoked.
 */
package com.ixderia.securevoice;

import java.util.concurrent.Callable;

final class CoreCallable implements Callable {
    private final CoreManager coreManager;

    private CoreCallable(CoreManager coreManager) {
        this.coreManager = coreManager;
    }

    public static Callable create(CoreManager coreManager) {
        return new CoreCallable(coreManager);
    }

    @Override
    public Object call() throws Exception {
        return CoreManager.fetchCallList(coreManager);
    }
}
