/*
 * Adapts one Message2 into a file-list entry with type code 1, which sets it apart from DateItem's
 * 0. The file name, size, icon type and description all come from the message and its attachment,
 * so the attachment must be non-null for any of them except the icon type.
 */
package com.ixderia.securechat.model.files;

import biz.calnovan.DateUtil;
import biz.calnovan.FileSizeUtil;

import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;

public class FileItem extends ListItem {

	private final Message2 file;

	public FileItem(Message2 file) {
		this.file = file;
	}

	/**
	 * Builds the formatted attachment size, then ", ", then the message date in short
	 * month-and-day form.
	 */
	public String getDescription() {
		String description = FileSizeUtil.formatSize(file.getAttachment().getSize());
		description += ", " + DateUtil.formatMonthShortDay(file.getDate());
		return description;
	}

	public String getFileName() {
		return file.getAttachment().getName();
	}

	public long getSize() {
		return file.getAttachment().getSize();
	}

	@Override
	public int getType() {
		return 1;
	}

	/**
	 * Returns the message type unchanged, and the view holder maps it to a drawable.
	 */
	public MessageType getIconType() {
        return file.getMessageType();
    }

	public Message2 getFile() {
		return file;
	}

}
