/*
 * Maps each emitted String to the result of MucRoomManager.lookupChat, called with the manager and
 * room chat captured at creation.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Func1;

final class ChatLookupFunc implements Func1
{
	private final MucRoomManager manager;
	private final MultiUserChat chat;

	private ChatLookupFunc(MucRoomManager mucRoomManager, MultiUserChat multiUserChat)
	{
		this.manager = mucRoomManager;
		this.chat = multiUserChat;
	}

	public static Func1 create(MucRoomManager mucRoomManager, MultiUserChat multiUserChat)
	{
		return new ChatLookupFunc(mucRoomManager, multiUserChat);
	}

	@Override
	public Object call(Object value)
	{
		// The raw Func1 gives no compile-time type check, so an emitted value that is not a String
		// throws ClassCastException here.
		return MucRoomManager.lookupChat(this.manager, this.chat, (String) value);
	}
}
