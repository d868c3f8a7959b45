/*
 * Stateless shared filter that keeps a contact only when it is marked favorite; any item that is
 * not a Contact fails the cast with ClassCastException.
 */
package com.ixderia.securechat.adapter;

import com.ixderia.securechat.contact.Contact;

import java8.util.function.Predicate;

final class ContactSelectedPredicate implements Predicate {
    private static final ContactSelectedPredicate INSTANCE = new ContactSelectedPredicate();

    private ContactSelectedPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object item) {
        return ((Contact) item).isFavorite();
    }
}
