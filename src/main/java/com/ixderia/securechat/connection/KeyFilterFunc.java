/*
 * Rx mapping that calls MucRoomManager.filterByKey with the captured list and each emitted
 * Boolean.
 */
package com.ixderia.securechat.connection;

import java.util.List;

import rx.functions.Func1;

final class KeyFilterFunc implements Func1
{
	private final List keys;

	private KeyFilterFunc(List list)
	{
		// Holds the caller's list by reference, not a copy, so later changes to it affect each
		// call.
		this.keys = list;
	}

	public static Func1 create(List list)
	{
		return new KeyFilterFunc(list);
	}

	@Override
	public Object call(Object value)
	{
		return MucRoomManager.filterByKey(this.keys, (Boolean) value);
	}
}
