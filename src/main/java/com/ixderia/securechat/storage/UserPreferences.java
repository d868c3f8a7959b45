package com.ixderia.securechat.storage;

/**
 * Per-account state kept in the account's own preferences file (named by its upn, like
 * PreferenceStore's values).
 */
public class UserPreferences {

    /** The server refused the account's credentials (set when the connection is not authorized). */
    public static void setUnauthorized(String upn, boolean value) {
        PrefsManager.getInstance().getEditor(upn).putBoolean("unauthorized", value).commit();
    }
}
