/*
 * Stateless Rx error callback that records each emitted Throwable with the logger's error method.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorNotifyAction implements Action1
{
	private static final ErrorNotifyAction INSTANCE = new ErrorNotifyAction();

	private ErrorNotifyAction()
	{
	}

	public static Action1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void call(Object value)
	{
		// A value that is not a Throwable throws ClassCastException at this cast.
		biz.calnovan.Logger.error((Throwable) value);
	}
}
