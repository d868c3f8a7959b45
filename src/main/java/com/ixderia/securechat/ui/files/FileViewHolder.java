/*
 * Shows one file entry in a RecyclerView row. The constructor looks up the views once and attaches
 * click, long-click and options listeners. Those listeners reach back through the package-visible
 * callback field, so a null callback turns them into no-ops. bind fills the name, description and
 * icon and styles the row from the item's selection state. showOptionsMenu opens a popup whose
 * choices go to MenuItemClickListener.
 */
package com.ixderia.securechat.ui.files;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.sharedmedia.SelectionListener;
import com.ixderia.securechat.model.files.FileItem;

public class FileViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Package-visible so the listener classes in this package can read it. It may be null, and
	 * each listener checks for that.
	 */
	SelectionListener callback;

	private TextView optionsView;
	private TextView nameView;
	private TextView descriptionView;
	private ImageView iconView;

	@DrawableRes
	private int iconFor(MessageType type) {
		int id;
		switch (type) {
			case PHOTO:
				id = R.drawable.ic_media_image_file;
				break;
			case VIDEO:
				id = R.drawable.ic_media_video_file;
				break;
			case VOICE:
				id = R.drawable.ic_media_audio_file;
				break;
			default:
				id = R.drawable.ic_media_file;
				break;
		}
		return id;
	}

	public FileViewHolder(View itemView, SelectionListener callback) {
		super(itemView);

		this.callback = callback;

        iconView = (ImageView) itemView.findViewById(R.id.imageview_file_icon);
        nameView = (TextView) itemView.findViewById(R.id.textview_file_name);
        descriptionView = (TextView) itemView.findViewById(R.id.textview_file_description);
		optionsView = (TextView) itemView.findViewById(R.id.textview_options);
		optionsView.setOnClickListener(OptionsClickListener.create(this));
        itemView.setOnClickListener(ItemClickListener.create(this));
		itemView.setOnLongClickListener(ItemLongClickListener.create(this));
	}

	/**
	 * Builds a new PopupMenu anchored to the options view on every call, so no menu state carries
	 * over between openings.
	 */
	final void showOptionsMenu() {
		PopupMenu popup = new PopupMenu(optionsView.getContext(), optionsView);
		popup.inflate(R.menu.activity_mediafolder);
		popup.setOnMenuItemClickListener(MenuItemClickListener.create(this));
		popup.show();
	}

	public void bind(FileItem item) {
        nameView.setText(item.getFileName());
        descriptionView.setText(item.getDescription());

		// All three styles are set on every bind, so a recycled row never keeps the selection look
		// of an earlier item.
		boolean isSelected = item.isSelected();
		int iconId = iconFor(item.getIconType());
		iconView.setImageResource(isSelected ? R.drawable.ic_media_selected_file : iconId);
		itemView.setBackgroundResource(isSelected ? R.color.media_folder_item_selected : R.drawable.selector_drawer_click);
		// GONE hides the options control and frees its space while the row is selected.
		optionsView.setVisibility(isSelected ? View.GONE : View.VISIBLE);
	}
	
}
