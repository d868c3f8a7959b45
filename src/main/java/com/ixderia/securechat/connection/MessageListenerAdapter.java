/*
 * Smack message listener that hands every incoming message, along with the captured manager, to
 * MucRoomManager.handleIncomingMessage.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

final class MessageListenerAdapter implements MessageListener
{
	private final MucRoomManager manager;

	private MessageListenerAdapter(MucRoomManager mucRoomManager)
	{
		this.manager = mucRoomManager;
	}

	public static MessageListener create(MucRoomManager mucRoomManager)
	{
		return new MessageListenerAdapter(mucRoomManager);
	}

	@Override
	public void processMessage(Message message)
	{
		// Runs on whatever thread Smack uses to deliver messages.
		MucRoomManager.handleIncomingMessage(this.manager, message);
	}
}
