/*
 * Stateless Func1, shared as a single instance, that returns the isChecked() result of each
 * BackupItem it receives.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Func1;

final class BackupItemCheckedFunc implements Func1 {

    private static final BackupItemCheckedFunc INSTANCE = new BackupItemCheckedFunc();

    private BackupItemCheckedFunc() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object p) {
        // Any argument that is not a BackupItem throws ClassCastException.
        return ((BackupItem) p).isChecked();
    }
}
