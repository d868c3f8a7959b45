/*
 * Untyped RxJava Action1 that sends a password-change failure to the static
 * ChangeAccountPasswordDialog.onPasswordError, together with the dialog and account captured when
 * it was built.
 */
package com.ixderia.securechat.dialog;

import com.ixderia.securechat.session.UserAccount;

import rx.functions.Action1;

final class ChangePasswordErrorAction implements Action1 { //<Throwable>
	private final ChangeAccountPasswordDialog dialog;
	private final UserAccount accountRecord;

	private ChangePasswordErrorAction(final ChangeAccountPasswordDialog dialog, final UserAccount accountRecord) {
		this.dialog = dialog;
		this.accountRecord = accountRecord;
	}

	public static Action1 create(final ChangeAccountPasswordDialog dialog, final UserAccount accountRecord) {
		return new ChangePasswordErrorAction(dialog, accountRecord);
	}

	@Override
	public void call(final Object p1) { //Throwable
		// The emitted value arrives as Object and is cast to Throwable, so any other value type
		// fails here with a ClassCastException.
		ChangeAccountPasswordDialog.onPasswordError(dialog, accountRecord, (Throwable)p1);
	}
}
