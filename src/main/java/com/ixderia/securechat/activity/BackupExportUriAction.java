/*
 * Forwards each emitted item to BackupExportActivity.onExportFinished as a String; an item of any
 * other type fails the cast with a ClassCastException before the activity sees it.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class BackupExportUriAction implements Action1 {
    private final BackupExportActivity activity;

    private BackupExportUriAction(BackupExportActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BackupExportActivity arg) {
        return new BackupExportUriAction(arg);
    }

    @Override
    public void call(Object obj) {
        this.activity.onExportFinished((String) obj);
    }
}
