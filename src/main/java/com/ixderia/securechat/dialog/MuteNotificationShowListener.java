/*
 * When a dialog is shown, this listener passes the shown dialog and a view captured beforehand to
 * the static MuteNotificationSheetDialog.onShow.
 */
package com.ixderia.securechat.dialog;

import android.content.DialogInterface;
import android.view.View;

final class MuteNotificationShowListener implements DialogInterface.OnShowListener {
	private final View view;

	private MuteNotificationShowListener(final View view) {
		this.view = view;
	}

	public static DialogInterface.OnShowListener create(final View view) {
		return new MuteNotificationShowListener(view);
	}

	@Override
	public void onShow(final DialogInterface p1) {
		// The view is fixed at creation, while the dialog comes from the framework.
		MuteNotificationSheetDialog.onShow(view, p1);
	}
}
