package com.oauth.core;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) on one line, as OAuth headers need it.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static byte[] encodeBase64(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
