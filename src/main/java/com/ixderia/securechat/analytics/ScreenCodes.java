package com.ixderia.securechat.analytics;

import com.ixderia.whatsnewcarousel.WhatsNewWalkTroughActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Short codes that analytics reports in place of the class names of the app's screens.
 */
public class ScreenCodes {

    private static final Map<Class<?>, String> codes = new HashMap<>();

    static {
        codes.put(WhatsNewWalkTroughActivity.class, "WNW");
    }

    public static Map<Class<?>, String> getCodes() {
        return codes;
    }
}
