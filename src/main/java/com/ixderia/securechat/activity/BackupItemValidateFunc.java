package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

/**
 * Func1 bound to one BackupExtendedImportActivity that casts each value to BackupItem and returns
 * the result of the static validateItem.
 */
final class BackupItemValidateFunc implements Func1 {

    private final BackupExtendedImportActivity activity;

    private BackupItemValidateFunc(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(BackupExtendedImportActivity activity) {
        return new BackupItemValidateFunc(activity);
    }

    @Override
    public Object call(Object p) {
        // The captured activity goes in as an argument because validateItem is static.
        return BackupExtendedImportActivity.validateItem(activity, (BackupItem) p);
    }
}
