/*
 * Rx callback that forwards each emitted value, cast to String, to MucRoomManager.applyArg with
 * the target fixed at creation.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ArgAction implements Action1
{
	private final String target;

	private ArgAction(String target)
	{
		this.target = target;
	}

	public static Action1 create(String target)
	{
		return new ArgAction(target);
	}

	@Override
	public void call(Object value)
	{
		MucRoomManager.applyArg(this.target, (String) value);
	}
}
