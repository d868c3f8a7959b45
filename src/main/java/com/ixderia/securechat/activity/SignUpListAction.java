/*
 * Action1 bound to a SignUpActivity that casts each emitted value to List and passes it to
 * showDomains.
 */
package com.ixderia.securechat.activity;

import java.util.List;

import rx.functions.Action1;

final class SignUpListAction implements Action1 {

    private final SignUpActivity activity;

    private SignUpListAction(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SignUpActivity activity) {
        return new SignUpListAction(activity);
    }

    @Override
    public void call(Object p) {
        // The cast is to a raw List, so the element type is not checked at this point.
        activity.showDomains((List) p);
    }
}
