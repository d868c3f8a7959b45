/*
 * Stateless Func1 with one shared instance that casts each value to BackupItem and returns
 * BackupExtendedImportActivity.mapItem's result.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

final class BackupItemFunc implements Func1 {

    private static final BackupItemFunc INSTANCE = new BackupItemFunc();

    private BackupItemFunc() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object p) {
        return BackupExtendedImportActivity.mapItem((BackupItem) p);
    }
}
