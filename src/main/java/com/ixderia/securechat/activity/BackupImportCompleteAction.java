/*
 * Action0 callback bound to one BackupExtendedImportActivity that forwards each completion signal
 * to that activity's onCompleted method.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action0;

final class BackupImportCompleteAction implements Action0 {

    /**
     * Set once in the constructor, so every call reaches the same activity.
     */
    private final BackupExtendedImportActivity activity;

    private BackupImportCompleteAction(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(BackupExtendedImportActivity activity) {
        return new BackupImportCompleteAction(activity);
    }

    @Override
    public void call() {
        activity.onCompleted();
    }
}
