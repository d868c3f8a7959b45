/*
 * Shared stateless RxJava error action that casts each emitted object to Throwable and records it
 * with Logger.error.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

import biz.calnovan.Logger;

final class ForwardMessageErrorAction implements Action1
{
    private final static ForwardMessageErrorAction INSTANCE = new ForwardMessageErrorAction();

    private ForwardMessageErrorAction () { }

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
