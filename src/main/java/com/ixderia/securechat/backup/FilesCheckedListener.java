/*
 * Records the attachments checkbox state in the BackupItem, so the item list later reflects the
 * user's choice.
 */
package com.ixderia.securechat.backup;

import android.widget.CompoundButton;

final class FilesCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final BackupItem item;

    private FilesCheckedListener(BackupItem item) {
        this.item = item;
    }

    public static CompoundButton.OnCheckedChangeListener of(BackupItem item) {
        return new FilesCheckedListener(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.filesChecked = isChecked;
    }
}
