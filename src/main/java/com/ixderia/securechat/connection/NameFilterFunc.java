/*
 * Rx mapping that calls MucRoomManager.matchesName with the captured name and each emitted full
 * JID.
 */
package com.ixderia.securechat.connection;

import rx.functions.Func1;

final class NameFilterFunc implements Func1
{
	private final String name;

	private NameFilterFunc(String name)
	{
		this.name = name;
	}

	public static Func1 create(String name)
	{
		return new NameFilterFunc(name);
	}

	@Override
	public Object call(Object value)
	{
		// The emitted value must be an EntityFullJid; otherwise this cast throws
		// ClassCastException.
		return MucRoomManager.matchesName(this.name, (org.jxmpp.jid.EntityFullJid) value);
	}
}
