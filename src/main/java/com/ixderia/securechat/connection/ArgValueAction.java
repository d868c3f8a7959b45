/*
 * Rx callback that passes each emitted value, cast to String, to MucRoomManager.applyValue
 * together with the target string captured at creation.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ArgValueAction implements Action1
{
	private final String target;

	private ArgValueAction(String target)
	{
		this.target = target;
	}

	public static Action1 create(String target)
	{
		return new ArgValueAction(target);
	}

	@Override
	public void call(Object value)
	{
		MucRoomManager.applyValue(this.target, (String) value);
	}
}
