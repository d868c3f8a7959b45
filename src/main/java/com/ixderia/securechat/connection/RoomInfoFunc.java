/*
 * Stateless Rx mapping from each emitted MultiUserChat to the value MucRoomManager.getRoomInfo
 * returns for it.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Func1;

final class RoomInfoFunc implements Func1
{
	private static final RoomInfoFunc INSTANCE = new RoomInfoFunc();

	private RoomInfoFunc()
	{
	}

	public static Func1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object call(Object value)
	{
		// A value that is not a MultiUserChat throws ClassCastException at this cast.
		return MucRoomManager.getRoomInfo((MultiUserChat) value);
	}
}
