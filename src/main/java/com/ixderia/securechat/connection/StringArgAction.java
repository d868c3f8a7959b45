/*
 * Rx callback that passes each emitted String, with the captured manager and request id, to
 * MucRoomManager.applyString.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class StringArgAction implements Action1
{
	private final MucRoomManager manager;
	private final String requestId;

	private StringArgAction(MucRoomManager mucRoomManager, String requestId)
	{
		this.manager = mucRoomManager;
		this.requestId = requestId;
	}

	public static Action1 create(MucRoomManager mucRoomManager, String requestId)
	{
		return new StringArgAction(mucRoomManager, requestId);
	}

	@Override
	public void call(Object value)
	{
		// A non-String value throws ClassCastException at this cast.
		MucRoomManager.applyString(this.manager, this.requestId, (String) value);
	}
}
