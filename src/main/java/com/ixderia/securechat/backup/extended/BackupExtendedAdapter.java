/*
 * Shows one row per backup item, each with a name, database and attachments checkboxes, a summary,
 * and a password field. getView inflates a new row, binds a ViewHolder to it, and bindItemView
 * copies the item's state into the widgets. It also attaches listeners that write user choices
 * back into the same BackupItem objects. The checkbox listeners call updatePasswordFields to
 * refresh the row. The error and hint strings are static, so all adapters share them.
 */
package com.ixderia.securechat.backup.extended;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import biz.calnovan.FileSizeUtil;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.widget.text.TextWatcherAdapter;

import java.util.List;

public class BackupExtendedAdapter extends BaseAdapter {

    /**
     * These four strings are overwritten by every constructor call, so they hold the texts from
     * the most recently created adapter's context.
     */
    private static String invalidAccountPasswordError;

    private static String invalidSecurityLockError;

    private static String accountPasswordHint;

    private static String securityLockHint;

    private final LayoutInflater mInflater;

    /**
     * May be null; getCount then reports 0 and getBackupItem returns null.
     */
    private List<BackupItem> items;

    public BackupExtendedAdapter(final Context context, final List<BackupItem> items) {

        mInflater = LayoutInflater.from(context);

        invalidAccountPasswordError = context.getString(R.string.backup_xmpp_password_invalid_account);

        invalidSecurityLockError = context.getString(R.string.backup_xmpp_password_invalid_sl);

        accountPasswordHint = context.getString(R.string.account_password_label);

        securityLockHint = context.getString(R.string.security_lock_label);

        setItems(items);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not used, so each call binds
        // new widgets and attaches fresh listeners.
        final View result = mInflater.inflate(R.layout.item_backup_extended, null);

        final ViewHolder viewHolder = new ViewHolder(result);

        bindItemView(position, viewHolder);

        return result;
    }

    private void bindItemView(final int position, final ViewHolder out) {

        final BackupItem backupItem = getBackupItem(position);

        final String jid = JidUtils.unescapeJid(JidUtils.escapeUsername(backupItem.name));

        // Only a positive attachment size lets the files box be enabled or start checked.
        final boolean hasFilesBackup = backupItem.attachmentsSize > 0;

        // Must run before the checkbox setup below, because it resets filesChecked from exported
        // each time the row is bound.
        updateFilesState(backupItem, out);

        out.textViewName.setText(jid);

        // Items that report isOk show only the summary; otherwise the files box keeps the
        // visibility updateFilesState chose.
        if(backupItem.isOk()) {

            out.checkBoxDB.setVisibility(View.GONE);

            out.checkBoxFiles.setVisibility(View.GONE);

            out.textViewSummary.setVisibility(View.VISIBLE);

        } else {

            // The checked state is set before the listener is attached, so this initial value is
            // not reported as a user change.
            out.checkBoxDB.setChecked(backupItem.dbChecked);

            // Inside this branch isOk() is false, so the box is always enabled here.
            out.checkBoxDB.setEnabled(!backupItem.isOk());

            out.checkBoxDB.setOnCheckedChangeListener(DbCheckedChangeListener.create(this, backupItem, out));

            // For example, an attachmentsSize of 0 leaves the box unchecked whatever filesChecked
            // holds.
            out.checkBoxFiles.setChecked(hasFilesBackup && backupItem.filesChecked);

            out.checkBoxFiles.setEnabled(!backupItem.isOk() && hasFilesBackup);

            out.checkBoxFiles.setOnCheckedChangeListener(FilesCheckedChangeListener.create(this, out, backupItem));


            // The size is appended directly after the localized prefix, with no separator added.
            final String textFiles = out.checkBoxFiles.getContext().getString(R.string.text_import_attachments)
                + FileSizeUtil.formatSize(backupItem.attachmentsSize);

            out.checkBoxFiles.setText(textFiles);

            out.textViewSummary.setVisibility(View.GONE);
        }

        updatePasswordFields(out, backupItem);

        // Each keystroke copies the typed text into backupItem.password, the field that
        // BackupPasswordResolver later hashes.
        out.editTextPasswordXmpp.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i) {
                backupItem.password = charSequence.toString();
            }
        });
    }

    /**
     * Shows the files box only for exported items and sets filesChecked to the opposite of
     * exported. An exported item therefore starts with its visible box unselected.
     */
    private void updateFilesState(final BackupItem backupItem, final ViewHolder out) {

        out.checkBoxFiles.setVisibility(backupItem.exported ? View.VISIBLE : View.GONE);

        backupItem.filesChecked = !backupItem.exported;
    }

    /**
     * Package-private so the checkbox listeners can refresh the row. The layout shows only for
     * skipped items, and flowV2 selects the account-password or security-lock hint. The error text
     * is set as soon as the field appears, before anything is typed. For non-skipped items the
     * hint and error are left as they are while the layout is hidden.
     */
    void updatePasswordFields(final ViewHolder out, final BackupItem backupItem) {

        out.layoutPasswords.setVisibility(backupItem.skipped ? View.VISIBLE : View.GONE);

        if(backupItem.skipped && backupItem.flowV2) {

            out.textInputXmpp.setHint(accountPasswordHint);

            out.textInputXmpp.setError(invalidAccountPasswordError);

        } else if(backupItem.skipped) {

            out.textInputXmpp.setHint(securityLockHint);

            out.textInputXmpp.setError(invalidSecurityLockError);
        }
    }

    public BackupItem getBackupItem(final int position) {

        return items == null ? null : items.get(position);
    }

    /**
     * notifyDataSetChanged makes the attached list call getCount and getView again for the new
     * list.
     */
    public void setItems(final List<BackupItem> items) {

        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {

        return getBackupItem(position);
    }

    @Override
    public long getItemId(final int position) {

        // Every row reports id 0.
        return 0;
    }

    static class ViewHolder {

        @Bind(R.id.checkbox_backup_db)
        CheckBox checkBoxDB;

        @Bind(R.id.checkbox_backup_files)
        CheckBox checkBoxFiles;

        @Bind(R.id.textview_backup_name)
        TextView textViewName;

        @Bind(R.id.textview_backup_summary)
        TextView textViewSummary;

        @Bind(R.id.layout_backup_passwords)
        View layoutPasswords;

        @Bind(R.id.edittext_backup_password_xmpp)
        EditText editTextPasswordXmpp;

        @Bind(R.id.textinput_backup_xmpp)
        TextInputLayout textInputXmpp;

        public ViewHolder(final View view) {

            ButterKnife.bind(this, view);
        }
    }
}
