/*
 * Click listener that removes one row from its container.
 */
package com.ixderia.securechat.forms;

import android.view.View;
import android.view.ViewGroup;

final class RowRemoveListener implements View.OnClickListener {
	private final ViewGroup rowContainer;
	private final ViewGroup row;
	private RowRemoveListener(ViewGroup rowContainer, ViewGroup row) {
		this.rowContainer = rowContainer;
		this.row = row;
	}
	
	public static View.OnClickListener create(ViewGroup rowContainer, ViewGroup row) {
		return new RowRemoveListener(rowContainer, row);
	}

	@Override
	public void onClick(View v) {
		// Removes the row unconditionally, without the editable or first-row checks that
		// removeRowByTag applies.
		rowContainer.removeView(row);	
	}

}
