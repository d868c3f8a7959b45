/*
 * Smack listener bound to one room that forwards each subject change, with its new subject and
 * sender's full JID, to MucRoomManager.handleSubjectUpdated.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

final class SubjectForwarder implements SubjectUpdatedListener
{
	private final MucRoomManager manager;
	private final MultiUserChat chat;

	private SubjectForwarder(MucRoomManager mucRoomManager, MultiUserChat multiUserChat)
	{
		this.manager = mucRoomManager;
		// Capturing the chat tells the handler which room changed, since the callback itself
		// supplies only the subject and the sender.
		this.chat = multiUserChat;
	}

	public static SubjectUpdatedListener create(MucRoomManager mucRoomManager, MultiUserChat multiUserChat)
	{
		return new SubjectForwarder(mucRoomManager, multiUserChat);
	}

	@Override
	public void subjectUpdated(String subject, org.jxmpp.jid.EntityFullJid from)
	{
		MucRoomManager.handleSubjectUpdated(this.manager, this.chat, subject, from);
	}
}
