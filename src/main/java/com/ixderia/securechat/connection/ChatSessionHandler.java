/*
 * Declares the handler operations for incoming messages and key updates and for multi-user rooms:
 * joining, creating, configuring, moderating and closing rooms, inviting users, and sending
 * receipts and raw stanzas.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;

import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.session.UserAccount;

public interface ChatSessionHandler
{
	void handleMessage(Message2 message);

	void handleKeyUpdate(String jid, String key);

	/**
	 * joinRoomWithOptions, loadRoomHistory and createRoomWithOptions declare throws Exception, so
	 * callers must handle any checked failure.
	 */
	void joinRoomWithOptions(String roomName, String nickName, boolean init, boolean exclusive, boolean mute) throws Exception;

	void setRoomFlags(UserAccount userAccount, boolean flag, boolean invited);

	void setTopic(String topic, String sender);

	void setNickname(String nickname, String value);

	void setRoomPassword(String password, String room);

	void setAffiliation(String affiliation, String value);

	void setRoomMuted(UserAccount userAccount, boolean flag);

	void handleRoomError(String room);

	void loadRoomHistory(String room) throws Exception;

	/**
	 * Varargs, so a caller may pass no room, several room names or a ready-made String array.
	 */
	void sendItems(String... rooms);

	/**
	 * inviteUser and setEntryInGroup declare specific checked Smack and stringprep exceptions,
	 * which each caller must catch or propagate.
	 */
	void inviteUser(UserAccount userAccount, String inviteJid, String remote) throws SmackException.NotConnectedException,
			XMPPException.XMPPErrorException, SmackException.NoResponseException, InterruptedException, org.jxmpp.stringprep.XmppStringprepException;

	void createRoomWithOptions(String roomJid, String nickname, boolean value) throws Exception;

	void setEntryInGroup(String opcode, boolean silent) throws XMPPException, SmackException.NotConnectedException,
			SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException;

	void banUser(UserAccount account, String name);

	void sendReceipt(String id, String to);

	void closeRoom(UserAccount room);

	void kickUser(UserAccount account, String name);

	void grantMembership(UserAccount account, String name);

	void revokeMembership(UserAccount account, String name);

	void refreshRooms();

	void sendPacket(Stanza stanza);
}
