/*
 * Rx Func1 bound to one BackupExtendedImportActivity. Each BackupItem it receives is passed with
 * that activity to lambda$importBackup$8, and that method's return value becomes the mapped
 * element.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

final class BackupImportItemMapper implements Func1 {
    /**
     * Activity captured at creation. The mapper keeps a strong reference to it for as long as the
     * mapper itself is reachable.
     */
    private final BackupExtendedImportActivity arg$1;

    private BackupImportItemMapper(BackupExtendedImportActivity backupExtendedImportActivity) {
        this.arg$1 = backupExtendedImportActivity;
    }

    public static Func1 lambdaFactory$(BackupExtendedImportActivity backupExtendedImportActivity) {
        return new BackupImportItemMapper(backupExtendedImportActivity);
    }

    @Override
    public Object call(Object item) {
        return BackupExtendedImportActivity.lambda$importBackup$8(this.arg$1, (BackupItem) item);
    }
}
