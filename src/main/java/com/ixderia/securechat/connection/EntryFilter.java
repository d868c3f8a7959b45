/*
 * Stateless predicate that keeps only contacts whose isSubscribed returns true. Elements are cast
 * to Contact, so anything else throws ClassCastException.
 */
package com.ixderia.securechat.connection;

import java8.util.function.Predicate;

import com.ixderia.securechat.contact.Contact;

final class EntryFilter implements Predicate {
    private final static EntryFilter INSTANCE = new EntryFilter();

    private EntryFilter() {}

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object o) {
        return ((Contact) o).isSubscribed();
    }
}
