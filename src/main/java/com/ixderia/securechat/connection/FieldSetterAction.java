/*
 * Rx callback that stores each emitted String into the captured manager's package-visible
 * roomPrefix field.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class FieldSetterAction implements Action1
{
	private final MucRoomManager manager;

	private FieldSetterAction(MucRoomManager mucRoomManager)
	{
		this.manager = mucRoomManager;
	}

	public static Action1 create(MucRoomManager mucRoomManager)
	{
		return new FieldSetterAction(mucRoomManager);
	}

	@Override
	public void call(Object value)
	{
		// Each emission overwrites the field, so after several values only the last one remains.
		this.manager.roomPrefix = (String) value;
	}
}
