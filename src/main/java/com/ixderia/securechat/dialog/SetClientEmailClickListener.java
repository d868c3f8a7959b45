package com.ixderia.securechat.dialog;

import android.view.View;

/**
 * Routes a click, with the dialog captured at creation, to SetClientEmailDialog.onConfirmClick.
 */
final class SetClientEmailClickListener implements View.OnClickListener {
	private final SetClientEmailDialog dialog;

	private SetClientEmailClickListener(final SetClientEmailDialog dialog) {
		this.dialog = dialog;
	}

	public static View.OnClickListener create(final SetClientEmailDialog dialog) {
		return new SetClientEmailClickListener(dialog);
	}

	@Override
	public void onClick(final View p1) {
		SetClientEmailDialog.onConfirmClick(dialog, p1);
	}
}
