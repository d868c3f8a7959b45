/*
 * Lazily created singleton that opens preference files by name from the application context in
 * private mode. getEditor returns a new Editor on each call, so changes commit only through the
 * editor that made them.
 */
package com.ixderia.securechat.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderia.securechat.SecureChat;

class PrefsManager {
    private PrefsManager() {
    }

    private Context getContext() {
        return SecureChat.getInstance().getApplicationContext();
    }

    public static PrefsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SharedPreferences getPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor(String name) {
        return getPreferences(name).edit();
    }

    private static class SingletonHolder {
        private static final PrefsManager INSTANCE = new PrefsManager();
    }
}
