/*
 * Callable bound to a BackupImportActivity whose call returns the result of loadBackupPath
 * unchanged, so the lookup runs on whichever thread invokes it.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class BackupImportLoadCallable implements Callable {

    private final BackupImportActivity activity;

    private BackupImportLoadCallable(BackupImportActivity activity) {
        this.activity = activity;
    }

    public static Callable create(BackupImportActivity activity) {
        return new BackupImportLoadCallable(activity);
    }

    @Override
    public Object call() {
        return activity.loadBackupPath();
    }
}
