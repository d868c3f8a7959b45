/*
 * Rx completion-style action that hands the list captured at creation to
 * MucRoomManager.clearItems.
 */
package com.ixderia.securechat.connection;

import java.util.ArrayList;

import rx.functions.Action0;

final class ClearItemsAction implements Action0
{
	private final ArrayList items;

	private ClearItemsAction(ArrayList arrayList)
	{
		// Keeps a reference to the list rather than a copy, so the call sees whatever the list
		// holds at that moment.
		this.items = arrayList;
	}

	public static Action0 create(ArrayList arrayList)
	{
		return new ClearItemsAction(arrayList);
	}

	@Override
	public void call()
	{
		MucRoomManager.clearItems(this.items);
	}
}
