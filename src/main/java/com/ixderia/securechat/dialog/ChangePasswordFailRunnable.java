/*
 * Runnable that calls the static ChangeAccountPasswordDialog.onChangePasswordFail for the dialog
 * it captured.
 */
package com.ixderia.securechat.dialog;

final class ChangePasswordFailRunnable implements Runnable {
	private final ChangeAccountPasswordDialog dialog;

	private ChangePasswordFailRunnable(final ChangeAccountPasswordDialog dialog) {
		this.dialog = dialog;
	}

	public static Runnable create(final ChangeAccountPasswordDialog dialog) {
		return new ChangePasswordFailRunnable(dialog);
	}

	@Override
	public void run() {
		// It holds no result or error, only the dialog reference.
		ChangeAccountPasswordDialog.onChangePasswordFail(dialog);
	}
}
