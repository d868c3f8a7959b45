/*
 * Routes a click on a view to the static SecurityLockInfoDialog.onActionClick, together with the
 * dialog instance it was built for.
 */
package com.ixderia.securechat.dialog;

import android.view.View;

final class SecurityLockInfoClickListener implements View.OnClickListener {
	private final SecurityLockInfoDialog dialog;

	private SecurityLockInfoClickListener(final SecurityLockInfoDialog dialog) {
		this.dialog = dialog;
	}

	public static View.OnClickListener create(final SecurityLockInfoDialog dialog) {
		return new SecurityLockInfoClickListener(dialog);
	}

	@Override
	public void onClick(final View p1) {
		// The clicked view is passed on unchanged.
		SecurityLockInfoDialog.onActionClick(dialog, p1);
	}
}
