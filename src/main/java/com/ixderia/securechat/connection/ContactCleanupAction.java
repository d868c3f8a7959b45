/*
 * Stateless Rx callback that passes each emitted Contact to MucRoomManager.cleanupContact.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

import rx.functions.Action1;

final class ContactCleanupAction implements Action1
{
	/**
	 * One shared instance serves every subscription because it holds no fields.
	 */
	private static final ContactCleanupAction INSTANCE = new ContactCleanupAction();

	private ContactCleanupAction()
	{
	}

	public static Action1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void call(Object value)
	{
		MucRoomManager.cleanupContact((Contact) value);
	}
};
