/*
 * A click listener for a file row's options control. Each click asks the holder to build and show
 * its popup menu.
 */
package com.ixderia.securechat.ui.files;

import android.view.View;

final class OptionsClickListener implements View.OnClickListener {

	private final FileViewHolder holder;

	private OptionsClickListener(FileViewHolder holder) {
		this.holder = holder;
	}

	public static View.OnClickListener create(FileViewHolder holder) {
		return new OptionsClickListener(holder);
	}

	@Override
	public void onClick(View v) {
		holder.showOptionsMenu();
	}
}
