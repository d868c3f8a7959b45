/*
 * Reacts to a row's database checkbox. It records the new state in the item, unchecks the row's
 * files box when the database is deselected, and refreshes the password fields. It keeps the
 * adapter, item and holder so the callback can update both the model and the row it was created
 * for.
 */
package com.ixderia.securechat.backup.extended;

import android.widget.CompoundButton;

import com.ixderia.securechat.backup.BackupItem;

final class DbCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final BackupItem item;

    private final BackupExtendedAdapter.ViewHolder holder;

    private final BackupExtendedAdapter adapter;

    private DbCheckedChangeListener(final BackupExtendedAdapter adapter, final BackupItem item, final BackupExtendedAdapter.ViewHolder holder) {

        this.adapter = adapter;

        this.item = item;

        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        item.dbChecked = b;

        if(!b) {

            // If the files box was checked, this fires FilesCheckedChangeListener with false,
            // which stores filesChecked false. Attachments therefore do not stay selected once the
            // database is deselected.
            holder.checkBoxFiles.setChecked(false);
        }

        adapter.updatePasswordFields(holder, item);
    }

    public static CompoundButton.OnCheckedChangeListener create(final BackupExtendedAdapter adapter, final BackupItem item, final BackupExtendedAdapter.ViewHolder holder) {

        return new DbCheckedChangeListener(adapter, item, holder);
    }
}
