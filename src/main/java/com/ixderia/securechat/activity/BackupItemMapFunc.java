package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

/**
 * Func1 bound to one BackupExtendedImportActivity that casts each value to BackupItem and returns
 * the static mapImportItem's result.
 */
final class BackupItemMapFunc implements Func1 {

    private final BackupExtendedImportActivity activity;

    private BackupItemMapFunc(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(BackupExtendedImportActivity activity) {
        return new BackupItemMapFunc(activity);
    }

    @Override
    public Object call(Object p) {
        // Unlike the stateless mapper, this one passes its captured activity with each item.
        return BackupExtendedImportActivity.mapImportItem(activity, (BackupItem) p);
    }
}
