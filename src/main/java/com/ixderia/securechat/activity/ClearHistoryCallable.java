/*
 * Defers deleteSelectedHistory on the bound activity until call() is invoked, and returns that
 * method's result as the Callable's value.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class ClearHistoryCallable implements Callable {
    private final ClearHistoryActivity activity;

    private ClearHistoryCallable(ClearHistoryActivity arg) {
        this.activity = arg;
    }

    public static Callable create(ClearHistoryActivity arg) {
        return new ClearHistoryCallable(arg);
    }

    @Override
    public Object call() {
        return this.activity.deleteSelectedHistory();
    }
}
