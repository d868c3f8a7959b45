/*
 * Untyped RxJava Action1 that handles the outcome of a password change by calling
 * ChangeAccountPasswordDialog.onPasswordChanged with the emitted result.
 */
package com.ixderia.securechat.dialog;

import com.ixderia.securechat.session.UserAccount;

import rx.functions.Action1;

/**
 * The new password and the account record are fixed when the action is created, so one instance
 * serves exactly one change request.
 */
final class ChangePasswordResultAction implements Action1 { //<Boolean>
	private final ChangeAccountPasswordDialog dialog;
	private final String password;
	private final UserAccount accountRecord;

	private ChangePasswordResultAction(final ChangeAccountPasswordDialog dialog, final String password, final UserAccount accountRecord) {
		this.dialog = dialog;
		this.password = password;
		this.accountRecord = accountRecord;
	}

	public static Action1 create(final ChangeAccountPasswordDialog dialog, final String password, final UserAccount accountRecord) {
		return new ChangePasswordResultAction(dialog, password, accountRecord);
	}

	@Override
	public void call(final Object p1) { //Boolean
		// The emitted Object is cast to Boolean, so any other value type fails with a
		// ClassCastException.
		ChangeAccountPasswordDialog.onPasswordChanged(dialog, password, accountRecord, (Boolean)p1);
	}
}
