/*
 * Routes the three file-menu choices to the holder's callback. Delete calls onItemTouch, forward
 * calls onItemClick, and extract calls onItemLongClick, each with the row's adapter position.
 */
package com.ixderia.securechat.ui.files;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.ixderia.securechat.R;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	private final FileViewHolder holder;

	private MenuItemClickListener(FileViewHolder holder) {
		this.holder = holder;
	}

	public static PopupMenu.OnMenuItemClickListener create(FileViewHolder holder) {
		return new MenuItemClickListener(holder);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// With no callback, or for any other item id, nothing happens.
		if (holder.callback != null) {
			switch (item.getItemId()) {
				case R.id.action_delete:
					holder.callback.onItemTouch(holder.getAdapterPosition());
					break;
				case R.id.action_forward:
					holder.callback.onItemClick(holder.getAdapterPosition());
					break;
				case R.id.action_extract:
					holder.callback.onItemLongClick(holder.getAdapterPosition());
					break;
				default:
					break;
			}
		}
		// Returns false in every case, including the handled choices.
		return false;
	}
}
