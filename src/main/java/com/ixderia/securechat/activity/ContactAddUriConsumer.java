/*
 * Consumer that stores each Uri it receives in the bound activity's avatarUri field, replacing any
 * earlier value; a null argument clears that field.
 */
package com.ixderia.securechat.activity;

import android.net.Uri;

import java8.util.function.Consumer;

final class ContactAddUriConsumer implements Consumer {
    private final ContactAddActivity activity;

    private ContactAddUriConsumer(ContactAddActivity arg) {
        this.activity = arg;
    }

    public static Consumer create(ContactAddActivity arg) {
        return new ContactAddUriConsumer(arg);
    }

    @Override
    public void accept(Object obj) {
        this.activity.avatarUri = (Uri) obj;
    }
}
