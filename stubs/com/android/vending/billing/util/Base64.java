// Stand-in for the app store's in-app billing helper (com.android.vending.billing.util): its Base64
// codec, here over android.util.Base64 (standard alphabet, no line breaks).
package com.android.vending.billing.util;

public class Base64 {
    private Base64() {
    }

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
