/*
 * Packages a deferred AsmackModel.updateFileItem call for one Message2 as a Runnable, with the
 * owner and item fixed.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.message.Message2;

final class FileItemUpdateRunnable implements Runnable {

	private final AsmackModel owner;
	private final Message2 item;

	private FileItemUpdateRunnable(AsmackModel owner, Message2 item) {
		this.owner = owner;
		this.item = item;
	}

	public static Runnable create(AsmackModel owner, Message2 item) {
		return new FileItemUpdateRunnable(owner, item);
	}
	
	@Override
	public void run() {
		AsmackModel.updateFileItem(owner, item);
	}
}
