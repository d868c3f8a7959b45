/*
 * Fixed set of two database file names; isExcluded does an exact, case-sensitive match, so paths
 * or other spellings return false.
 */
package com.ixderia.securechat.database;

import java.util.HashSet;
import java.util.Set;

public class ExcludedDatabases {

    private static final Set<String> EXCLUDED_NAMES = new HashSet<>();

    static {
        EXCLUDED_NAMES.add("appboy.db");
        EXCLUDED_NAMES.add("contacts_helper.db");
    }

    public static boolean isExcluded(String name) {
        return EXCLUDED_NAMES.contains(name);
    }
}
