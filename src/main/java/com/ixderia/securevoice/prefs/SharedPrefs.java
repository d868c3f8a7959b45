/*
 * Static helpers that open private SharedPreferences files through the application context that
 * SipManager provides. markEmailClientChecked uses the client id as the file name and commits the
 * current wall-clock time synchronously.
 */
package com.ixderia.securevoice.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderia.securevoice.SipManager;

public class SharedPrefs {
    /**
     * Stored keys are the constant names from name(), so renaming a constant orphans values
     * already saved under the old name.
     */
    private enum PrefKey {
        EMAIL_CLIENT_CHECKED_TIME,
        IS_EMAIL_CLIENT_VERIFIED,
    }

    public static SharedPreferences getPreferences(String preferenceName) {
        return getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(String preferenceName) {
        return getPreferences(preferenceName).edit();
    }

    public static void markEmailClientChecked(String clientId) {
        getEditor(clientId)
                .putLong(PrefKey.EMAIL_CLIENT_CHECKED_TIME.name(), System.currentTimeMillis())
                .commit();
    }

    private static Context getContext() {
        return SipManager.getContext();
    }
}
