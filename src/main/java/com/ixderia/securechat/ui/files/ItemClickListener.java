/*
 * Turns a tap on a file row into a selection-change report for the row's current adapter position,
 * with -1 and -1L as the other arguments.
 */
package com.ixderia.securechat.ui.files;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

	private final FileViewHolder holder;

	private ItemClickListener(FileViewHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(FileViewHolder holder) {
		return new ItemClickListener(holder);
	}

	@Override
	public void onClick(View v) {
		if (holder.callback != null) {
			// getAdapterPosition can be RecyclerView.NO_POSITION while an update is pending, and
			// that value is passed on as is.
			holder.callback.onSelectionChanged(holder.getAdapterPosition(), -1, -1L);
		}
	}
}
