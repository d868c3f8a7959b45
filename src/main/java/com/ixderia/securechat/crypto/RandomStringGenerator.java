/*
 * Produces random strings from a 36-character alphabet of digits and lowercase letters, using
 * SecureRandom. generateUuid joins strings of lengths 8, 4, 4 and 12 with hyphens, which gives
 * text shaped like a UUID but with no version or variant bits.
 */
package com.ixderia.securechat.crypto;

import java.security.SecureRandom;
import java.util.Random;

public class RandomStringGenerator {

    private static final char[] ALPHANUMERIC;

    static {
        StringBuilder buffer = new StringBuilder();
        for (char c = '0'; c<='9'; c++) {
            buffer.append(c);
        }
        for (char c = 'a'; c<='z'; c++) {
            buffer.append(c);
        }
        ALPHANUMERIC = buffer.toString().toCharArray();
    }

    private final Random random;

    /**
     * One buffer per instance, overwritten by every nextString call; each result is copied into a
     * new String.
     */
    private final char[] buf;

    public RandomStringGenerator(int length) {
        random = new SecureRandom();
        // A length of 0 or less is rejected.
        if (length < 1) throw new IllegalArgumentException("length < 1: " + length);
        buf = new char[length];
    }

    public static String generateUuid() {
        return new RandomStringGenerator(8).nextString() + "-" +
                new RandomStringGenerator(4).nextString() + "-" +
                new RandomStringGenerator(4).nextString() + "-" +
                new RandomStringGenerator(12).nextString();
    }

    public String nextString() {
        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)];
        return new String(buf);
    }
}
