/*
 * Shows a roster cursor as two row kinds, invitations (subscribe status 103) and chat rows.
 * rowType reduces each row to 103 or 105, and ChatRowViews uses that code both to choose the
 * layout and to fill the row.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.securechat.adapter.viewmodel.ChatRowViews;

/**
 * Recent-chats list over a roster cursor. Rows with subscribe status 103 are invitations, the rest
 * chat rows; ChatRowViews picks the layout and fills each row.
 */
public class ContactsCursorAdapter extends CursorAdapter {

    private final ChatRowViews rowViews;

    public ContactsCursorAdapter(Cursor cursor, Context context, ContactItemListener listener) {
        super(context, cursor, 0);
        rowViews = new ChatRowViews(context, listener);
    }

    /**
     * Without a subscribe_status column every row counts as 105, which makes it a chat row.
     */
    private static int subscribeStatus(Cursor cursor) {
        int index = cursor.getColumnIndex("subscribe_status");
        return index < 0 ? 105 : cursor.getInt(index);
    }

    private static int rowType(Cursor cursor) {
        return subscribeStatus(cursor) == 103 ? 103 : 105;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // getItem moves the cursor to position. Mapping 103 to type 0 and everything else to type
        // 1 stays within getViewTypeCount's 2, so recycled views only go to rows of their own
        // layout.
        return cursor != null && rowType(cursor) == 103 ? 0 : 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(rowViews.resolveLayout(rowType(cursor)), parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        rowViews.bindView(view, context, cursor, false, rowType(cursor));
    }
}
