/*
 * Action1 bound to a BackupImportActivity that casts each emitted value to String and delivers it
 * to onBackupPathLoaded.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class BackupImportPathAction implements Action1 {

    private final BackupImportActivity activity;

    private BackupImportPathAction(BackupImportActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(BackupImportActivity activity) {
        return new BackupImportPathAction(activity);
    }

    @Override
    public void call(Object p) {
        // A non-String value throws ClassCastException, while a null passes the cast.
        activity.onBackupPathLoaded((String) p);
    }
}
