/*
 * Packages a deferred AsmackModel.updateContact call as a Runnable. The JID, name and value are
 * captured at creation and passed through unchanged.
 */
package com.ixderia.securechat.connection;

final class ContactRunnable implements Runnable {

	private final AsmackModel owner;
	private final String jid;
	private final String name;
	private final String value;

	private ContactRunnable(AsmackModel owner, String jid, String name, String value) {
		this.owner = owner;
		this.jid = jid;
		this.name = name;
		this.value = value;
	}

	public static Runnable create(AsmackModel owner, String jid, String name, String value) {
		return new ContactRunnable(owner, jid, name, value);
	}

	@Override
	public void run() {
		// The arguments keep the order in which they were given to create.
		AsmackModel.updateContact(owner, jid, name, value);
	}
}
