/*
 * Stateless Rx mapping from each emitted Contact to the value MucRoomManager.getContactJid returns
 * for it.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

import rx.functions.Func1;

final class ContactLookupFunc implements Func1
{
	private static final ContactLookupFunc INSTANCE = new ContactLookupFunc();

	private ContactLookupFunc()
	{
	}

	public static Func1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object call(Object value)
	{
		// The raw Func1 leaves the cast unchecked, so a value that is not a Contact throws
		// ClassCastException.
		return MucRoomManager.getContactJid((Contact) value);
	}
}
