/*
 * Shared stateless RxJava error action that casts each emitted object to Throwable and hands it to
 * ContactDetailsActivity's static error handler, keeping no state of its own.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ContactDetailsErrorAction implements Action1
{
    private final static ContactDetailsErrorAction INSTANCE = new ContactDetailsErrorAction();

    private ContactDetailsErrorAction () { }

    public static Action1 instance ()
    {
        return INSTANCE;
    }

    @Override
    public void call (Object o)
    {
        ContactDetailsActivity.handleError((Throwable)o);
    }
}
