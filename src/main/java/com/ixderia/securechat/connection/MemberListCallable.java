/*
 * Deferred task that, when invoked, returns MucRoomManager.loadMembers applied to the captured
 * manager, room chat and member list.
 */
package com.ixderia.securechat.connection;

import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smackx.muc.MultiUserChat;

final class MemberListCallable implements Callable
{
	private final MucRoomManager manager;
	private final MultiUserChat chat;
	/**
	 * Held by reference, so the list the caller passed is the one loadMembers receives, not a
	 * snapshot.
	 */
	private final List members;

	private MemberListCallable(MucRoomManager mucRoomManager, MultiUserChat multiUserChat, List list)
	{
		this.manager = mucRoomManager;
		this.chat = multiUserChat;
		this.members = list;
	}

	public static Callable create(MucRoomManager mucRoomManager, MultiUserChat multiUserChat, List list)
	{
		return new MemberListCallable(mucRoomManager, multiUserChat, list);
	}

	@Override
	public Object call() throws Exception
	{
		// Nothing runs at construction; the work and any exception it throws happen only when
		// call() is invoked.
		return MucRoomManager.loadMembers(this.manager, this.chat, this.members);
	}
}
