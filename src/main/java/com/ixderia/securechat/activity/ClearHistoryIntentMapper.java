/*
 * Stateless Function that extracts a value from each Intent through
 * ClearHistoryActivity.extractJid; instance() always returns the one static object.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class ClearHistoryIntentMapper implements Function {
    private static final ClearHistoryIntentMapper INSTANCE = new ClearHistoryIntentMapper();

    private ClearHistoryIntentMapper() {
    }

    public static Function instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return ClearHistoryActivity.extractJid((Intent) obj);
    }
}
