/*
 * Wraps the dialog so that running this Runnable calls the static
 * ChangeAccountPasswordDialog.onChangePasswordDone for it.
 */
package com.ixderia.securechat.dialog;

final class ChangePasswordDoneRunnable implements Runnable {
	private final ChangeAccountPasswordDialog dialog;

	private ChangePasswordDoneRunnable(final ChangeAccountPasswordDialog dialog) {
		this.dialog = dialog;
	}

	public static Runnable create(final ChangeAccountPasswordDialog dialog) {
		return new ChangePasswordDoneRunnable(dialog);
	}

	@Override
	public void run() {
		// Each run makes the same call with the captured dialog and no other state.
		ChangeAccountPasswordDialog.onChangePasswordDone(dialog);
	}
}
