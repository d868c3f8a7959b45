/*
 * Func1 bound to a TipsSignupActivity that casts each emitted value to Long and returns the result
 * of the static isPollAllowed for that activity.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class TipsSignupLoadFunc implements Func1 {

    private final TipsSignupActivity activity;

    private TipsSignupLoadFunc(TipsSignupActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(TipsSignupActivity activity) {
        return new TipsSignupLoadFunc(activity);
    }

    @Override
    public Object call(Object p) {
        // The cast needs a boxed Long, so any other numeric type throws ClassCastException.
        return TipsSignupActivity.isPollAllowed(activity, (Long) p);
    }
}
