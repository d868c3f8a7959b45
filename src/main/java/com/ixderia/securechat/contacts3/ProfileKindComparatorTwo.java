/*
 * Singleton raw comparator that orders Profile objects by their kind's declaration order;
 * Contact.fromCursorById sorts with it, and any element that is not a Profile throws
 * ClassCastException.
 */
package com.ixderia.securechat.contacts3;

import java.util.Comparator;

final class ProfileKindComparatorTwo implements Comparator {

    private static final ProfileKindComparatorTwo instance = new ProfileKindComparatorTwo();

    private ProfileKindComparatorTwo() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object o, Object o1) {
        return ((Profile) o).kind.compareTo(((Profile) o1).kind);
    }
}
