package com.ixderia.securechat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.util.Set;

/**
 * Plain contact list over a roster cursor: no checkbox and no selection; the list's item click
 * listener handles taps.
 */
public class ContactsAdapter extends ContactsAlphabetCursorAdapter {

    public ContactsAdapter(Context context, Cursor cursor, Set<String> selectedJids) {
        super(context, cursor, selectedJids);
    }

    @Override
    protected void bindSelection(ViewHolder holder) {
        holder.checkbox.setVisibility(View.GONE);
    }
}
