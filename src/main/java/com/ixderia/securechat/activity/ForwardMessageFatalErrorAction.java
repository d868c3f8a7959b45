/*
 * Shared stateless RxJava error action like ForwardMessageErrorAction, except that it reports the
 * Throwable through Logger.fatal rather than Logger.error.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

import biz.calnovan.Logger;

final class ForwardMessageFatalErrorAction implements Action1
{
    private final static ForwardMessageFatalErrorAction INSTANCE = new ForwardMessageFatalErrorAction();

    private ForwardMessageFatalErrorAction () { }

    public static Action1 instance ()
    {
        return INSTANCE;
    }

    @Override
    public void call (Object o)
    {
        Logger.fatal((Throwable)o);
    }
}
