/*
 * Action1 bound to a SignUpActivity that casts each emitted value to the billing response Status
 * and passes it, with the activity, to the static onSignUpStatus.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.rest.dto.response.Status;

import rx.functions.Action1;

final class SignUpStatusAction implements Action1 {

    private final SignUpActivity activity;

    private SignUpStatusAction(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SignUpActivity activity) {
        return new SignUpStatusAction(activity);
    }

    @Override
    public void call(Object p) {
        // A value of any other type throws ClassCastException before onSignUpStatus is reached.
        SignUpActivity.onSignUpStatus(activity, (Status) p);
    }
}
