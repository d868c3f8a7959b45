/*
 * Holds the date label of a file-list row. It looks the TextView up once at construction, and each
 * bind copies a DateItem's text into it.
 */
package com.ixderia.securechat.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.model.files.DateItem;

public class DateViewHolder extends RecyclerView.ViewHolder {

	private TextView dateView;

	public DateViewHolder(View itemView) {
		super(itemView);
		dateView = (TextView) itemView.findViewById(R.id.textview_date);
	}

	/**
	 * Text from a previous item is replaced on every bind, so a recycled row never shows stale
	 * text.
	 */
	public void bind(DateItem dateItem) {
		dateView.setText(dateItem.getText());
	}

}
