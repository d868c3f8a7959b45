/*
 * Forwards a deferred step of the password-change flow to the static
 * ChangeAccountPasswordDialog.onChangePasswordAfter handler, holding only the dialog reference.
 */
package com.ixderia.securechat.dialog;

final class ChangePasswordAfterRunnable implements Runnable {
	private final ChangeAccountPasswordDialog dialog;

	private ChangePasswordAfterRunnable(final ChangeAccountPasswordDialog dialog) {
		this.dialog = dialog;
	}

	public static Runnable create(final ChangeAccountPasswordDialog dialog) {
		return new ChangePasswordAfterRunnable(dialog);
	}

	@Override
	public void run() {
		// The dialog is captured at creation and passed unchanged on each run.
		ChangeAccountPasswordDialog.onChangePasswordAfter(dialog);
	}
}
