/*
 * Stateless Rx mapping from each emitted Contact to its getName() result.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

import rx.functions.Func1;

final class ContactNameFunc implements Func1
{
	private static final ContactNameFunc INSTANCE = new ContactNameFunc();

	private ContactNameFunc()
	{
	}

	public static Func1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object call(Object value)
	{
		// A null emission throws NullPointerException on the getName() call.
		return ((Contact) value).getName();
	}
}
