/*
 * Packages a deferred AsmackModel.removeFileItem call for one Message2 as a Runnable, so the
 * removal can be queued.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.message.Message2;

final class FileItemRemoveRunnable implements Runnable {

	private final AsmackModel owner;
	private final Message2 item;

	private FileItemRemoveRunnable(AsmackModel owner, Message2 item) {
		this.owner = owner;
		this.item = item;
	}

	public static Runnable create(AsmackModel owner, Message2 item) {
		return new FileItemRemoveRunnable(owner, item);
	}
	
	@Override
	public void run() {
		AsmackModel.removeFileItem(owner, item);
	}
}
