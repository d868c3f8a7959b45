package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

/**
 * Func1 bound to one BackupExtendedImportActivity that casts each value to BackupItem and returns
 * the result of the static selectItem.
 */
final class BackupItemSelectFunc implements Func1 {

    private final BackupExtendedImportActivity activity;

    private BackupItemSelectFunc(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(BackupExtendedImportActivity activity) {
        return new BackupItemSelectFunc(activity);
    }

    @Override
    public Object call(Object p) {
        // A value that is not a BackupItem fails the cast with ClassCastException before
        // selectItem runs.
        return BackupExtendedImportActivity.selectItem(activity, (BackupItem) p);
    }
}
