/*
 * Rx mapping from each emitted String to the value MucRoomManager.resolveChat returns for it and
 * the captured manager.
 */
package com.ixderia.securechat.connection;

import rx.functions.Func1;

final class StringForwardFunc implements Func1
{
	private final MucRoomManager manager;

	private StringForwardFunc(MucRoomManager mucRoomManager)
	{
		this.manager = mucRoomManager;
	}

	public static Func1 create(MucRoomManager mucRoomManager)
	{
		return new StringForwardFunc(mucRoomManager);
	}

	@Override
	public Object call(Object value)
	{
		// A non-String value throws ClassCastException here.
		return MucRoomManager.resolveChat(this.manager, (String) value);
	}
}
