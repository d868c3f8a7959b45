/*
 * Adapts a dialog button click into a call to the static
 * ChangeAccountPasswordDialog.onPasswordClick, passing the dialog it was created for.
 */
package com.ixderia.securechat.dialog;

import android.content.DialogInterface;

final class ChangePasswordClickListener implements DialogInterface.OnClickListener {
	private final ChangeAccountPasswordDialog dialog;

	private ChangePasswordClickListener(final ChangeAccountPasswordDialog dialog) {
		this.dialog = dialog;
	}

	public static DialogInterface.OnClickListener create(final ChangeAccountPasswordDialog dialog) {
		return new ChangePasswordClickListener(dialog);
	}

	@Override
	public void onClick(final DialogInterface p1, final int p2) {
		// The DialogInterface and the button identifier from the framework are passed through
		// unchanged, so the handler can tell which button fired.
		ChangeAccountPasswordDialog.onPasswordClick(dialog, p1, p2);
	}
}
