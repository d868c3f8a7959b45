/*
 * Func1 bound to one BackupExtendedImportActivity that casts each value to BackupItem and returns
 * what the static convertImportItem produces for that activity.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

final class BackupItemConvertFunc implements Func1 {

    private final BackupExtendedImportActivity activity;

    private BackupItemConvertFunc(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(BackupExtendedImportActivity activity) {
        return new BackupItemConvertFunc(activity);
    }

    @Override
    public Object call(Object p) {
        // The captured activity is passed first because convertImportItem is static and takes it
        // as an explicit argument.
        return BackupExtendedImportActivity.convertImportItem(activity, (BackupItem) p);
    }
}
