/*
 * Picker variant with the row checkbox hidden: tapping a row adds or removes its JID in the shared
 * selected set and redraws every row.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.util.Set;

public class ContactsSelectAdapter extends ContactsAlphabetCursorAdapter {

    public ContactsSelectAdapter(Context context, Cursor cursor, Set<String> selectedJids) {
        super(context, cursor, selectedJids);
    }

    @Override
    protected void bindSelection(ViewHolder holder) {
        String jid = holder.jid;

        holder.checkbox.setVisibility(View.GONE);
        holder.layoutContainer.setOnClickListener(
                JidToggleClickListener.create(this, jid));
    }
}
