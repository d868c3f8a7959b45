package com.ixderia.securechat.dialog;

import android.view.View;

/**
 * Routes a click, with the dialog captured at creation, to SetClientEmailDialog.onCancelClick.
 */
final class SetClientEmailCancelClickListener implements View.OnClickListener {
	private final SetClientEmailDialog dialog;

	private SetClientEmailCancelClickListener(final SetClientEmailDialog dialog) {
		this.dialog = dialog;
	}

	public static View.OnClickListener create(final SetClientEmailDialog dialog) {
		return new SetClientEmailCancelClickListener(dialog);
	}

	@Override
	public void onClick(final View p1) {
		SetClientEmailDialog.onCancelClick(dialog, p1);
	}
}
