/*
 * Action1 bound to one BackupExtendedImportActivity that casts each emitted value to BackupItem
 * and passes it to the static onImportItem.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.backup.BackupItem;

import rx.functions.Action1;

final class BackupImportItemAction implements Action1 {

    private final BackupExtendedImportActivity activity;

    private BackupImportItemAction(BackupExtendedImportActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(BackupExtendedImportActivity activity) {
        return new BackupImportItemAction(activity);
    }

    @Override
    public void call(Object p) {
        // The activity goes in as an argument because onImportItem is static.
        BackupExtendedImportActivity.onImportItem(activity, (BackupItem) p);
    }
}
