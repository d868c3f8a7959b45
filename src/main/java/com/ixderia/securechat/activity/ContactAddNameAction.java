/*
 * Passes each emitted String to ContactAddActivity.onNameSet with the activity bound in create();
 * a null value is passed through unchanged.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ContactAddNameAction implements Action1 {
    private final ContactAddActivity activity;

    private ContactAddNameAction(ContactAddActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(ContactAddActivity arg) {
        return new ContactAddNameAction(arg);
    }

    @Override
    public void call(Object obj) {
        ContactAddActivity.onNameSet(this.activity, (String) obj);
    }
}
