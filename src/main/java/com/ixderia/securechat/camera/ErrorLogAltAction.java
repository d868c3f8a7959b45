/*
 * Stateless shared Rx action that behaves the same as ErrorLogAction: each item is cast to
 * Throwable and logged through Logger.logError.
 */
package com.ixderia.securechat.camera;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAltAction implements Action1
{
    private static final ErrorLogAltAction INSTANCE = new ErrorLogAltAction();

    private ErrorLogAltAction()
    {}

    public static Action1 getInstance()
    {
        return INSTANCE;
    }

    public void call(Object param1)
    {
        Logger.logError((Throwable)param1);
    }


}
