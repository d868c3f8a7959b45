/*
 * Func1 bound to one BackupExtendedImportActivity that casts each value to BackupItem and returns
 * the result of the static filterItem.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

final class BackupItemFilterFunc implements Func1 {

    private final BackupExtendedImportActivity activity;

    private BackupItemFilterFunc(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(BackupExtendedImportActivity activity) {
        return new BackupItemFilterFunc(activity);
    }

    @Override
    public Object call(Object p) {
        // The activity is the same instance on every call, fixed when create built this object.
        return BackupExtendedImportActivity.filterItem(activity, (BackupItem) p);
    }
}
