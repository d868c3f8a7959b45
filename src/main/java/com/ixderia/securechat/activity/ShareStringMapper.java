/*
 * Stateless Func1, shared as a single instance, that casts each value to String and returns the
 * result of ShareActivity.mapShareString.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class ShareStringMapper implements Func1 {

    private static final ShareStringMapper INSTANCE = new ShareStringMapper();

    private ShareStringMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object p) {
        return ShareActivity.mapShareString((String) p);
    }
}
