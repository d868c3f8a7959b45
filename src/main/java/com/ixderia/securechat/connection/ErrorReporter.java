/*
 * Stateless Rx error callback that sends each emitted Throwable to the logger's error method.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorReporter implements Action1
{
	private static final ErrorReporter INSTANCE = new ErrorReporter();

	private ErrorReporter()
	{
	}

	public static Action1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void call(Object value)
	{
		// A value that is not a Throwable throws ClassCastException here.
		biz.calnovan.Logger.error((Throwable) value);
	}
}
