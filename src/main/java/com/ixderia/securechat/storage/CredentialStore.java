/*
 * Keeps the UPN encrypted in the remember preference file and assembles Credentials from it. Reads
 * decrypt through an in-memory cache of plain values keyed by preference key, and writes fill that
 * cache and store the encrypted form. Every public method is synchronized, and the private get and
 * set are reached only through them, so every use of the cache holds the class lock.
 */
package com.ixderia.securechat.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import biz.calnovan.Crypter;
import com.ixderia.common.crypto.CryptoUtils;
import com.ixderia.securechat.Credentials;
import com.ixderia.securechat.crypto.JidUtils;

import java.util.HashMap;

public class CredentialStore {
    private static final HashMap<String, String> cache = new HashMap<String, String>();

    public static synchronized void setUpn(String upn) {
        set("C_000", upn);
    }

    /**
     * The per-account lookup reads the C_000 entry of the preference file named by the UPN itself,
     * not of remember.
     */
    private static synchronized String loadPassword(String upn) throws Exception {
        String password = PreferenceStore.getDecryptedUpn(upn);
        // Fall back to the legacy bundle entry
        if (JidUtils.isBlank(password)) {
            password = get("BUNDLE_1");
        }
        return password;
    }

    @Deprecated
    private static String get(String prefKey) throws Exception {
        String result;
        if (cache.containsKey(prefKey)) {
            result = cache.get(prefKey);
        } else {
            result = getPreferences().getString(prefKey, null);
            // Empty or missing values are neither decrypted nor cached, so they are read again on
            // each call.
            if (!TextUtils.isEmpty(result)) {
                result = Crypter.decrypt(CryptoUtils.getSecret(), result);
                cache.put(prefKey, result);
            }
        }
        return result;
    }

    private static SharedPreferences.Editor getEditor() {
        return PrefsManager.getInstance().getEditor("remember");
    }

    /**
     * Prefers C_000 and falls back to BUNDLE_0 when that is blank.
     */
    public static synchronized String getUpn() throws Exception {
        String upn = get("C_000");
        if (JidUtils.isBlank(upn)) {
            upn = get("BUNDLE_0");
        }
        return upn;
    }

    public static synchronized Credentials getCredentials() throws Exception {
        String upn = getUpn();
        String password = loadPassword(upn);
        return new Credentials(upn, password);
    }

    /**
     * Empties the cache as well as the file, so no plain value stays in memory.
     */
    public static synchronized void clearCredentials() {
        cache.clear();
        getEditor().clear().commit();
    }

    private static SharedPreferences getPreferences() {
        return PrefsManager.getInstance().getPreferences("remember");
    }

    @Deprecated
    private static void set(String prefKey, String value) {
        // A null or empty value is ignored, which leaves any stored value and cached entry in
        // place.
        if (!TextUtils.isEmpty(value)) {
            cache.put(prefKey, value);
            value = Crypter.encrypt(CryptoUtils.getSecret(), value);
            getEditor().putString(prefKey, value).commit();
        }
    }
}
