/*
 * Listens to a row's database checkbox. It records the choice in the BackupItem and enables that
 * row's attachments checkbox only when the database is checked and attachmentsSize > 0. Unchecking
 * disables the attachments box but leaves filesChecked as it was.
 */
package com.ixderia.securechat.backup;

import android.widget.CompoundButton;

final class DbCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final BackupItem item;
    private final BackupAdapter.ViewHolder holder;

    private DbCheckedListener(BackupItem item, BackupAdapter.ViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    public static CompoundButton.OnCheckedChangeListener of (BackupItem backupItem, BackupAdapter.ViewHolder viewHolder) {
        return new DbCheckedListener(backupItem, viewHolder);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.dbChecked = isChecked;
        boolean enable = isChecked && item.attachmentsSize > 0;
        holder.checkBoxFiles.setEnabled(enable);
    }
}
