/*
 * Routes each Throwable to ContactAddActivity.onAddError along with the bound activity; an item of
 * another type fails the cast first.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ContactAddErrorAction implements Action1 {
    private final ContactAddActivity activity;

    private ContactAddErrorAction(ContactAddActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(ContactAddActivity arg) {
        return new ContactAddErrorAction(arg);
    }

    @Override
    public void call(Object obj) {
        ContactAddActivity.onAddError(this.activity, (Throwable) obj);
    }
}
