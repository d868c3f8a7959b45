/*
 * Lists contact summaries for re-encryption, each row showing display name, JID, the summary's
 * auxiliary data in the size field, and a checkbox. getView reuses or inflates a row, caches its
 * holder in the tag and binds the summary at that position. The checked state is read from each
 * ContactSummary when its row is bound.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.contact.ContactSummary;

import java.util.List;

public class ReEncryptContactsAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    /**
     * Held by reference; a null list counts as empty.
     */
    private List<ContactSummary> contacts;

    static class ViewHolder {
        @Bind(R.id.layout_contact_container)
        View dataContainer;
        @Bind(R.id.textview_contact_displayname)
        TextView name;
        @Bind(R.id.textview_contact_jid)
        TextView jid;
        @Bind(R.id.textview_attachment_size)
        TextView size;
        @Bind(R.id.checkbox_contact)
        CheckBox checkbox;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public ReEncryptContactsAdapter(Context context, List<ContactSummary> contacts) {
        this.mInflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    public ContactSummary getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getCount() {
        return (contacts == null) ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift with the list order and do not follow a
        // contact.
        return position;
    }

    private View getConvertView(final View view) {
        return (view == null) ? mInflater.inflate(R.layout.item_contact_reencrypt_checkable, null) : view;
    }

    private ViewHolder getHolder(final View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private void bindItem(int position, ViewHolder viewHolder) {

        ContactSummary summary = getContact(position);
        viewHolder.name.setText(summary.getDisplayName());
        viewHolder.jid.setText(summary.getJid());
        viewHolder.size.setText(summary.getAuxData());
        // Removed first because a recycled row still carries the listener made for the summary it
        // showed before; setChecked would otherwise report this row's state to that other summary.
        viewHolder.checkbox.setOnCheckedChangeListener(null);
        viewHolder.checkbox.setChecked(summary.isChecked());
        // Only attached once the checkbox already matches summary.isChecked().
        viewHolder.checkbox.setOnCheckedChangeListener(
                SummaryCheckedChangeListener.create(summary));
        // Each bind replaces the row click handler with one made for this holder.
        viewHolder.dataContainer.setOnClickListener(
                RowToggleClickListener.create(viewHolder));
    }

    // Tapping the row toggles its checkbox
    static void toggleCheckbox(ViewHolder holder, View view) {
        holder.checkbox.toggle();
    }

    // Keeps the summary's checked state in sync with its checkbox
    static void setSummaryChecked(ContactSummary summary, CompoundButton button, boolean isChecked) {
        summary.setChecked(isChecked);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = getConvertView(view);
        bindItem(position, getHolder(view));
        return view;
    }
}
