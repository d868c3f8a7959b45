/*
 * Deferred lookup that, when invoked, returns the captured manager's getChatByJid result for the
 * captured id.
 */
package com.ixderia.securechat.connection;

import java.util.concurrent.Callable;

final class LoadStringCallable implements Callable
{
	private final MucRoomManager manager;
	private final String requestId;

	private LoadStringCallable(MucRoomManager mucRoomManager, String requestId)
	{
		this.manager = mucRoomManager;
		this.requestId = requestId;
	}

	public static Callable create(MucRoomManager mucRoomManager, String requestId)
	{
		return new LoadStringCallable(mucRoomManager, requestId);
	}

	@Override
	public Object call() throws Exception
	{
		// Runs only when call() is invoked, and any exception the lookup throws propagates to that
		// caller.
		return this.manager.getChatByJid(this.requestId);
	}
}
