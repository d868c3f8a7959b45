/*
 * Rx callback that passes each emitted Message2 to MucRoomManager.updateStatus, together with the
 * manager, request id and stanza id captured at creation.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.message.Message2;

import rx.functions.Action1;

final class StatusUpdateAction implements Action1
{
	private final MucRoomManager manager;
	private final String requestId;
	/**
	 * Both ids are fixed for the action's lifetime, so every emission updates against the same
	 * request and stanza.
	 */
	private final String stanzaId;

	private StatusUpdateAction(MucRoomManager mucRoomManager, String requestId, String stanzaId)
	{
		this.manager = mucRoomManager;
		this.requestId = requestId;
		this.stanzaId = stanzaId;
	}

	public static Action1 create(MucRoomManager mucRoomManager, String requestId, String stanzaId)
	{
		return new StatusUpdateAction(mucRoomManager, requestId, stanzaId);
	}

	@Override
	public void call(Object value)
	{
		// A value that is not a Message2 throws ClassCastException here before the update is made.
		MucRoomManager.updateStatus(this.manager, this.requestId, this.stanzaId, (Message2) value);
	}
}
