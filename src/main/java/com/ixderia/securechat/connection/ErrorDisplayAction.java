/*
 * Stateless Rx error callback that passes each emitted Throwable to the logger's error method.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorDisplayAction implements Action1
{
	private static final ErrorDisplayAction INSTANCE = new ErrorDisplayAction();

	private ErrorDisplayAction()
	{
	}

	public static Action1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void call(Object value)
	{
		// A non-Throwable value fails the cast with ClassCastException before anything is logged.
		biz.calnovan.Logger.error((Throwable) value);
	}
}
