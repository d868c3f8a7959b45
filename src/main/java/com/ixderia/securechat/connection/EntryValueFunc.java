/*
 * Stateless Rx mapping from each emitted Map.Entry to its value, for example when streaming a
 * map's entry set.
 */
package com.ixderia.securechat.connection;

import java.util.Map;

import rx.functions.Func1;

final class EntryValueFunc implements Func1
{
	private static final EntryValueFunc INSTANCE = new EntryValueFunc();

	private EntryValueFunc()
	{
	}

	public static Func1 getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object call(Object value)
	{
		return ((Map.Entry) value).getValue();
	}
}
