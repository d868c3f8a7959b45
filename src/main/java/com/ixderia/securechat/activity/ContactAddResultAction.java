/*
 * Hands each emitted Contact to ContactAddActivity.onContactAdded together with the activity
 * captured by create(); an item that is not a Contact throws ClassCastException.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.contacts3.Contact;

import rx.functions.Action1;

final class ContactAddResultAction implements Action1 {
    private final ContactAddActivity activity;

    private ContactAddResultAction(ContactAddActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(ContactAddActivity arg) {
        return new ContactAddResultAction(arg);
    }

    @Override
    public void call(Object obj) {
        ContactAddActivity.onContactAdded(this.activity, (Contact) obj);
    }
}
