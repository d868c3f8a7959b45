/*
 * Stateless Callable whose every call returns a fresh JidUtils.generateUniqueId result.
 */
package com.ixderia.securechat.connection;

import java.util.concurrent.Callable;

import com.ixderia.securechat.crypto.JidUtils;

final class ConfigLoadCallable implements Callable
{
	/**
	 * Sharing one instance is possible because it holds no fields; the id is produced at call
	 * time, not at construction.
	 */
	private static final ConfigLoadCallable INSTANCE = new ConfigLoadCallable();

	private ConfigLoadCallable()
	{
	}

	public static Callable getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object call()
	{
		return JidUtils.generateUniqueId();
	}
}
