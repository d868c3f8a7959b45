/*
 * Reacts to a row's attachments checkbox. It refuses to turn attachments on while the database box
 * is unchecked: it shows a toast and reverts the box. Otherwise it stores the choice in the backup
 * item and refreshes the row's password fields through the adapter.
 */
package com.ixderia.securechat.backup.extended;

import android.widget.CompoundButton;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.R;
import com.ixderia.securechat.backup.BackupItem;

final class FilesCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final BackupExtendedAdapter adapter;

    private final BackupExtendedAdapter.ViewHolder holder;

    private final BackupItem backupItem;

    private FilesCheckedChangeListener(final BackupExtendedAdapter adapter, final BackupExtendedAdapter.ViewHolder holder, final BackupItem backupItem) {

        this.adapter = adapter;

        this.holder = holder;

        this.backupItem = backupItem;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Attachments can only be restored together with the database
        if (b && !this.holder.checkBoxDB.isChecked()) {

            SecureChat.getInstance().showToast(R.string.toast_import_cant_restore_attachments);

            // Reverting calls this listener again with false, which takes the else branch and
            // stores filesChecked false.
            compoundButton.setChecked(false);

        } else {

            this.backupItem.filesChecked = b;

            adapter.updatePasswordFields(this.holder, this.backupItem);
        }
    }

    /**
     * Same argument order as the constructor: adapter, holder, then item. This differs from
     * DbCheckedChangeListener.create.
     */
    public static CompoundButton.OnCheckedChangeListener create(final BackupExtendedAdapter adapter, final BackupExtendedAdapter.ViewHolder holder, final BackupItem backupItem) {

        return new FilesCheckedChangeListener(adapter, holder, backupItem);
    }
}
