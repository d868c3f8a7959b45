/*
 * Wraps BackupExportActivity.buildExportResult() in a Callable, so the export work runs only when
 * call() is invoked, and its return value becomes the Callable's result.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class BackupExportCallable implements Callable {
    private final BackupExportActivity activity;

    private BackupExportCallable(BackupExportActivity arg) {
        this.activity = arg;
    }

    public static Callable create(BackupExportActivity arg) {
        return new BackupExportCallable(arg);
    }

    @Override
    public Object call() {
        return this.activity.buildExportResult();
    }
}
