/*
 * Builds a List of Contacts from each queried cursor for the ObservingCursorLoader pipeline,
 * putting contacts whose subscribe status is 103 ahead of the others. buildResult delegates to
 * toSortedList, which runs on the loader's io thread.
 */
package com.ixderia.securechat.loader;

import android.content.Context;
import android.database.Cursor;

import com.ixderia.securechat.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class SortedItemsLoader extends ObservingCursorLoader {

    public SortedItemsLoader(Context context, ResultCallback cb) {
        super(context, cb);
    }

    /*
    Return a list of items with status 103 first, followed by the others.
     */
    List<Contact> toSortedList(final Cursor c) {

        List<Contact> items1 = new ArrayList<Contact>();
        List<Contact> items2 = new ArrayList<Contact>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Contact c1 = Contact.fromCursor(c);
                    // Two lists keep cursor order within each group, so this is a stable partition
                    // rather than a sort.
                    if (c1.getSubscribeStatus() == 103) {
                        items1.add(c1);
                    } else {
                        items2.add(c1);
                    }
                } while (c.moveToNext());
            }
            // The cursor is closed once read, so callers must not use it afterwards. A null cursor
            // yields an empty list.
            c.close();
        }

        List<Contact> items = new ArrayList<Contact>();
        items.addAll(items1);
        items.addAll(items2);

        return items;
    }

    @Override
    Object buildResult(Cursor cursor) {
        return toSortedList(cursor);
    }
}
