/*
 * Rx Func1 that captures one string. For each Long it maps, it returns
 * NavigationActivity.lambda$onEmailStatus$0 applied to that string and the value. It holds no
 * activity reference.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class NavigationLongMapper implements Func1 {
    private final String arg$1;

    private NavigationLongMapper(String text) {
        this.arg$1 = text;
    }

    public static Func1 lambdaFactory$(String text) {
        return new NavigationLongMapper(text);
    }

    @Override
    public Object call(Object value) {
        return NavigationActivity.lambda$onEmailStatus$0(this.arg$1, (Long) value);
    }
}
