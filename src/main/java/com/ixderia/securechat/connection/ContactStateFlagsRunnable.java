/*
 * Packages a deferred AsmackModel.setContactFlags call for one Contact as a Runnable. Both
 * booleans are captured at creation and passed in the same order.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

final class ContactStateFlagsRunnable implements Runnable {

	private final AsmackModel owner;
	private final Contact contact;
	private final boolean flag;
	private final boolean flag2;

	private ContactStateFlagsRunnable(AsmackModel owner, Contact contact, boolean flag, boolean flag2) {
		this.owner = owner;
		this.contact = contact;
		this.flag = flag;
		this.flag2 = flag2;
	}

	public static Runnable create(AsmackModel owner, Contact contact, boolean flag, boolean flag2) {
		return new ContactStateFlagsRunnable(owner, contact, flag, flag2);
	}

	@Override
	public void run() {
		// flag goes first and flag2 second, matching create.
		AsmackModel.setContactFlags(owner, contact, flag, flag2);
	}
}
