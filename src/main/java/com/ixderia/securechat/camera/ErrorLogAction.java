/*
 * Single shared Rx action with no state; it casts each item to Throwable and passes it to
 * Logger.logError.
 */
package com.ixderia.securechat.camera;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction implements Action1
{
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction()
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
