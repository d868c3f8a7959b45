/*
 * Stateless Rx error callback that logs each emitted Throwable using the logger's error method.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorSinkAction implements Action1
{
	private static final ErrorSinkAction INSTANCE = new ErrorSinkAction();

	private ErrorSinkAction()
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
