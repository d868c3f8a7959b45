/*
 * Singleton raw comparator that orders Profile objects by their kind's declaration order;
 * Contact.load sorts with it, and any element that is not a Profile throws ClassCastException.
 */
package com.ixderia.securechat.contacts3;

import java.util.Comparator;

final class ProfileKindComparatorOne implements Comparator {

    private static final ProfileKindComparatorOne instance = new ProfileKindComparatorOne();

    private ProfileKindComparatorOne() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object o, Object o1) {
        return ((Profile) o).kind.compareTo(((Profile) o1).kind);
    }
}
