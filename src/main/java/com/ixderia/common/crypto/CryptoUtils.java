package com.ixderia.common.crypto;

import android.content.SharedPreferences;
import android.util.Base64;

import com.ixderia.fingerprint.PasswordHasher;
import com.ixderia.securechat.SecureChat;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The app's at-rest secret (the key of the encrypted preference values) and its hash function.
 * The secret is made at random on first use and kept in the app's private preferences.
 */
public final class CryptoUtils {

    private static final String PREFS = "crypto_utils";
    private static final String KEY_SECRET = "secret";
    private static String secret;

    private CryptoUtils() {
    }

    public static synchronized String getSecret() {
        if (secret == null) {
            SharedPreferences prefs = SecureChat.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE);
            secret = prefs.getString(KEY_SECRET, null);
            if (secret == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
                prefs.edit().putString(KEY_SECRET, secret).commit();
            }
        }
        return secret;
    }

    /** SHA-256 of the text, as 64 lowercase hex digits. */
    public static String hash(String text) throws NoSuchAlgorithmException {
        return PasswordHasher.sha256Hex(text);
    }
}
