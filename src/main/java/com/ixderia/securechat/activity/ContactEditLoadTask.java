/*
 * Runnable that captures a ContactEditActivity, a ValueHolder for the contact and a Cursor when
 * created, then passes all three to ContactEditActivity.loadContact each time it runs, so the load
 * can be deferred until the task is executed.
 */
package com.ixderia.securechat.activity;

import android.database.Cursor;

import biz.calnovan.ValueHolder;

final class ContactEditLoadTask implements Runnable
{
    private final ContactEditActivity activity;
    private final ValueHolder contact;
    /**
     * The cursor is stored exactly as given, so its position and open state at run time are
     * whatever they are when loadContact receives it.
     */
    private final Cursor cursor;

    private ContactEditLoadTask (ContactEditActivity activity, ValueHolder contact, Cursor cursor)
    {
        this.activity = activity;
        this.contact = contact;
        this.cursor = cursor;
    }

    public static Runnable create (ContactEditActivity activity, ValueHolder contact, Cursor cursor)
    {
        return new ContactEditLoadTask(activity, contact, cursor);
    }

    @Override
    public void run ()
    {
        ContactEditActivity.loadContact(this.activity, this.contact, this.cursor);
    }
}
