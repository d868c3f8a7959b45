/*
 * Action1 bound to a TipsSignupActivity that casts each emitted value to Long and passes it, with
 * the activity, to the static onTimerFinished.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class TipsSignupTimeAction implements Action1 {

    private final TipsSignupActivity activity;

    private TipsSignupTimeAction(TipsSignupActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(TipsSignupActivity activity) {
        return new TipsSignupTimeAction(activity);
    }

    @Override
    public void call(Object p) {
        TipsSignupActivity.onTimerFinished(activity, (Long) p);
    }
}
