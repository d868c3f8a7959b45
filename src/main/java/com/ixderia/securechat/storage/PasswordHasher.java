/*
 * Hashes the unescaped JID, the session id and the app secret, concatenated in that order with no
 * separators, through CryptoUtils.hash.
 */
package com.ixderia.securechat.storage;

import java.security.NoSuchAlgorithmException;

import com.ixderia.common.crypto.CryptoUtils;
import com.ixderia.securechat.crypto.JidUtils;

public class PasswordHasher {
    public static String hashPassword(String jid, String sessionId)
            throws NoSuchAlgorithmException {
        return CryptoUtils.hash(
                JidUtils.unescapeJid(jid) + sessionId + CryptoUtils.getSecret());
    }
}
