/*
 * Packages a deferred AsmackModel.removeJid call for one JID as a Runnable.
 */
package com.ixderia.securechat.connection;

final class JidRemoveRunnable implements Runnable {

	private final AsmackModel owner;
	private final String jid;

	private JidRemoveRunnable(AsmackModel owner, String jid) {
		this.owner = owner;
		this.jid = jid;
	}

	public static Runnable create(AsmackModel owner, String jid) {
		return new JidRemoveRunnable(owner, jid);
	}

	@Override
	public void run() {
		AsmackModel.removeJid(owner, jid);
	}
}
