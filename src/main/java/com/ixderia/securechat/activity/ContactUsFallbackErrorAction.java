/*
 * Shared stateless RxJava error action whose call casts the emitted object to Throwable and writes
 * it to Logger.error, behaving the same as ContactUsErrorAction.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

import biz.calnovan.Logger;

final class ContactUsFallbackErrorAction implements Action1
{
    private final static ContactUsFallbackErrorAction INSTANCE = new ContactUsFallbackErrorAction();

    private ContactUsFallbackErrorAction () { }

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
