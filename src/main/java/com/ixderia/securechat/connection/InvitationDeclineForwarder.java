/*
 * Smack listener bound to one room that forwards every declined invitation to
 * MucRoomManager.handleInvitationDeclined, adding the captured MultiUserChat so the handler knows
 * which room the decline concerns.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;

final class InvitationDeclineForwarder implements InvitationRejectionListener
{
	private final MultiUserChat chat;

	private InvitationDeclineForwarder(MultiUserChat multiUserChat)
	{
		this.chat = multiUserChat;
	}

	public static InvitationRejectionListener create(MultiUserChat multiUserChat)
	{
		return new InvitationDeclineForwarder(multiUserChat);
	}

	@Override
	public void invitationDeclined(org.jxmpp.jid.EntityBareJid invitee, String reason, Message message, MUCUser.Decline decline)
	{
		// Passes the invitee, reason, raw message and decline element through unchanged; only the
		// chat is added from this object's state.
		MucRoomManager.handleInvitationDeclined(this.chat, invitee, reason, message, decline);
	}
}
