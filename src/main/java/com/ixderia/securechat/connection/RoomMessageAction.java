/*
 * Rx callback that passes each emitted String, with the captured manager and room chat, to
 * MucRoomManager.handleRoomText.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Action1;

final class RoomMessageAction implements Action1
{
	private final MucRoomManager manager;
	private final MultiUserChat chat;

	private RoomMessageAction(MucRoomManager mucRoomManager, MultiUserChat multiUserChat)
	{
		this.manager = mucRoomManager;
		// Binding the chat at creation lets one action serve one room for all of its emissions.
		this.chat = multiUserChat;
	}

	public static Action1 create(MucRoomManager mucRoomManager, MultiUserChat multiUserChat)
	{
		return new RoomMessageAction(mucRoomManager, multiUserChat);
	}

	@Override
	public void call(Object value)
	{
		// A non-String value fails this cast with ClassCastException.
		MucRoomManager.handleRoomText(this.manager, this.chat, (String) value);
	}
}
