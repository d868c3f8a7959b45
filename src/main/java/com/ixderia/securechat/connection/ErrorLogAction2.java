/*
 * Stateless Rx error callback that hands each emitted Throwable to the logger's error method.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorLogAction2 implements Action1
{
	private static final ErrorLogAction2 INSTANCE = new ErrorLogAction2();

	private ErrorLogAction2()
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
