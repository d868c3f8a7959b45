/*
 * Stateless Smack invitation listener that passes every received room invitation, with its
 * connection, room, inviter, reason, password, message and invite element, unchanged to
 * MucRoomManager.handleInvitation.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;

final class InvitationForwarder implements InvitationListener
{
	/**
	 * Because it holds no fields, one shared instance serves every registration; the room arrives
	 * with each callback rather than being captured.
	 */
	private static final InvitationForwarder INSTANCE = new InvitationForwarder();

	private InvitationForwarder()
	{
	}

	public static InvitationListener getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void invitationReceived(XMPPConnection connection, MultiUserChat multiUserChat, org.jxmpp.jid.EntityJid inviter, String reason, String password, Message message, MUCUser.Invite invite)
	{
		MucRoomManager.handleInvitation(connection, multiUserChat, inviter, reason, password, message, invite);
	}
}
