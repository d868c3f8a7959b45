/*
 * Stateless Rx error callback that logs each emitted Throwable through the logger's error method.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorAlertAction implements Action1
{
	private static final ErrorAlertAction INSTANCE = new ErrorAlertAction();

	private ErrorAlertAction()
	{
	}

	public static Action1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void call(Object value)
	{
		// A non-Throwable value fails the cast with ClassCastException before any logging happens.
		biz.calnovan.Logger.error((Throwable) value);
	}
}
