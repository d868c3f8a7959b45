/*
 * Feeds BackupItem rows to an Android list, one row per account showing a name and two checkboxes,
 * one for the database and one for the attachments. getView reuses a recycled row, caches its
 * child views in a ViewHolder stored as the row's tag, and binds the item at that position. The
 * checkboxes write straight back into the BackupItem objects through DbCheckedListener and
 * FilesCheckedListener, so the list given to setItems later holds the user's choice. The
 * attachments box is enabled only while the database box is checked and the item has attachments.
 */
package com.ixderia.securechat.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import biz.calnovan.FileSizeUtil;

import com.ixderia.securechat.R;

import java.util.List;

public class BackupAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, but itemAt must not be called until a list is set.
     */
    private List<BackupItem> items;
    private final LayoutInflater mInflater;

    public BackupAdapter(Context context, List<BackupItem> items) {
        mInflater = LayoutInflater.from(context);
        setItems(items);
    }

    public BackupItem itemAt(int position) {
        return items.get(position);
    }

    /**
     * Keeps the caller's list object and redraws the rows; the checkbox listeners change these
     * same items.
     */
    public void setItems(List<BackupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflateRow(convertView);
        ViewHolder holder = holderOf(convertView);
        bindView(position, convertView, holder);
        return convertView;
    }

    private View inflateRow(View selectedView) {
        if (selectedView == null) selectedView = mInflater.inflate(R.layout.item_backup, null);
        return selectedView;
    }

    private ViewHolder holderOf(View selectedView) {
        ViewHolder holder = (ViewHolder) selectedView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.textViewName = (TextView) selectedView.findViewById(R.id.textview_name);
            holder.checkBoxDB = (CheckBox) selectedView.findViewById(R.id.checkbox_backup_db);
            holder.checkBoxFiles = (CheckBox) selectedView.findViewById(R.id.checkbox_backup_files);
            selectedView.setTag(holder);
        }
        return holder;
    }

    private void bindView(int position, View convertView, ViewHolder holder) {
        final BackupItem item = itemAt(position);
        holder.textViewName.setText(item.name);

        // A recycled row still carries the listener bound to the item it showed before; clearing
        // it first keeps setChecked from writing this row's state into that other item.
        holder.checkBoxDB.setOnCheckedChangeListener(null);
        holder.checkBoxDB.setChecked(item.dbChecked);
        final int dbTextRes = item.exported ? R.string.text_chat_history_export : R.string.text_chat_history_import;
        holder.checkBoxDB.setText(dbTextRes);
        holder.checkBoxDB.setOnCheckedChangeListener(DbCheckedListener.of(item, holder));


        // Disabled by default; the call below re-enables it only when the database box is checked
        // and attachmentsSize > 0, so dbChecked true with 0 bytes leaves it disabled.
        holder.checkBoxFiles.setEnabled(false);
        holder.checkBoxFiles.setOnCheckedChangeListener(null);
        holder.checkBoxFiles.setChecked(item.filesChecked);
        holder.checkBoxFiles.setOnCheckedChangeListener(FilesCheckedListener.of(item));
        if (item.dbChecked) DbCheckedListener.of(item, holder).onCheckedChanged(holder.checkBoxDB, true);
        final int filesTextRes = item.exported ? R.string.text_export_attachments : R.string.text_import_attachments;
        // The label is the resource text followed directly by the formatted attachmentsSize.
        final String fileSizeText = convertView.getContext().getString(filesTextRes) + FileSizeUtil.formatSize(item.attachmentsSize);
        holder.checkBoxFiles.setText(fileSizeText);

    }

    static class ViewHolder {
        TextView textViewName;
        CheckBox checkBoxDB;
        CheckBox checkBoxFiles;
    }
}
