/*
 * Shared stateless RxJava error action that casts each emitted object to Throwable and logs it
 * through Logger.error, with no further recovery step.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

import biz.calnovan.Logger;

final class ContactUsErrorAction implements Action1
{
    private final static ContactUsErrorAction INSTANCE = new ContactUsErrorAction();

    private ContactUsErrorAction () { }

    public static Action1 instance ()
    {
        return INSTANCE;
    }

    @Override
    public void call (Object o)
    {
        Logger.error((Throwable)o);
    }
}
