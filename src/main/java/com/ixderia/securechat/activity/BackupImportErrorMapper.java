/*
 * Rx Func1 that casts each incoming error to Throwable and returns whatever
 * BackupExtendedImportActivity.lambda$importBackup$11 gives for it. It captures nothing, so one
 * static instance serves every caller.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class BackupImportErrorMapper implements Func1 {
    private static final BackupImportErrorMapper INSTANCE = new BackupImportErrorMapper();

    private BackupImportErrorMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object error) {
        return BackupExtendedImportActivity.lambda$importBackup$11((Throwable) error);
    }
}
