/*
 * Consumer that casts each element to Contact and passes it, with the captured owner, to
 * AsmackModel.handleEntry. A non-Contact element throws ClassCastException before the handler
 * runs.
 */
package com.ixderia.securechat.connection;

import java8.util.function.Consumer;

import com.ixderia.securechat.contact.Contact;

final class EntryConsumer implements Consumer {
    private final AsmackModel owner;

    private EntryConsumer(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Consumer create(final AsmackModel owner) {
        return new EntryConsumer(owner);
    }

    @Override
    public void accept(final Object o) {
        AsmackModel.handleEntry(owner, (Contact) o);
    }
}
