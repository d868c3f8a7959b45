/*
 * Rx mapping that combines each emitted String with the captured manager, request id and stanza
 * id, returning MucRoomManager.computeValue's result.
 */
package com.ixderia.securechat.connection;

import rx.functions.Func1;

final class TripleArgFunc implements Func1
{
	private final MucRoomManager manager;
	private final String requestId;
	private final String stanzaId;

	private TripleArgFunc(MucRoomManager mucRoomManager, String requestId, String stanzaId)
	{
		this.manager = mucRoomManager;
		this.requestId = requestId;
		this.stanzaId = stanzaId;
	}

	public static Func1 create(MucRoomManager mucRoomManager, String requestId, String stanzaId)
	{
		return new TripleArgFunc(mucRoomManager, requestId, stanzaId);
	}

	@Override
	public Object call(Object value)
	{
		// The two ids stay fixed for every emission; only the String value changes, and a
		// non-String throws ClassCastException.
		return MucRoomManager.computeValue(this.manager, this.requestId, this.stanzaId, (String) value);
	}
}
