/*
 * Picker variant where each row's checkbox reflects and edits membership of its JID in the shared
 * selected set, and tapping the row toggles that checkbox.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.CheckBox;

import java.util.Set;

public class ContactsCheckAdapter extends ContactsAlphabetCursorAdapter {

    public ContactsCheckAdapter(Context context, Cursor cursor, Set<String> selectedJids) {
        super(context, cursor, selectedJids);
    }

    @Override
    protected void bindSelection(ViewHolder holder) {
        String jid = holder.jid;
        final CheckBox checkbox = holder.checkbox;

        // Attached before setChecked, so any callback that setChecked fires just re-adds or
        // removes this JID to match the set's current state.
        holder.checkbox.setOnCheckedChangeListener(
                JidCheckedChangeListener.create(this, jid));
        holder.checkbox.setChecked(selectedJids.contains(jid));
        holder.layoutContainer.setOnClickListener(
                CheckBoxToggleClickListener.create(checkbox));
    }
}
