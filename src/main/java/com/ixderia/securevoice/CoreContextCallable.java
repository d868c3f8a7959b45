/*
 * A Callable that captures an Android Context and, when invoked, returns whatever
 * CoreManager.initialize produces for it, so initialization happens only when call() runs.
 */
package com.ixderia.securevoice;

import android.content.Context;

import java.util.concurrent.Callable;

final class CoreContextCallable implements Callable {
    private final Context context;

    private CoreContextCallable(Context context) {
        this.context = context;
    }

    public static Callable create(Context context) {
        return new CoreContextCallable(context);
    }

    @Override
    public Object call() throws Exception {
        return CoreManager.initialize(context);
    }
}
