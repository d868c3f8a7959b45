/*
 * Rx callback that passes each emitted Contact to MucRoomManager.addListItems, together with the
 * manager, list and account captured at creation.
 */
package com.ixderia.securechat.connection;

import java.util.ArrayList;

import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.session.UserAccount;

import rx.functions.Action1;

final class ListAddAction implements Action1
{
	private final MucRoomManager manager;
	/**
	 * The same list reference is used for every emission, so the items for several contacts can
	 * accumulate in one list held by the caller.
	 */
	private final ArrayList items;
	private final UserAccount account;

	private ListAddAction(MucRoomManager mucRoomManager, ArrayList arrayList, UserAccount userAccount)
	{
		this.manager = mucRoomManager;
		this.items = arrayList;
		this.account = userAccount;
	}

	public static Action1 create(MucRoomManager mucRoomManager, ArrayList arrayList, UserAccount userAccount)
	{
		return new ListAddAction(mucRoomManager, arrayList, userAccount);
	}

	@Override
	public void call(Object value)
	{
		// A value that is not a Contact fails this cast with ClassCastException before the manager
		// is called.
		MucRoomManager.addListItems(this.manager, this.items, this.account, (Contact) value);
	}
}
