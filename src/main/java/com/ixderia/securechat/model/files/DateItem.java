/*
 * A file-list entry with type code 0 that carries a fixed label, and toString returns that label.
 */
package com.ixderia.securechat.model.files;

public class DateItem extends ListItem {

	private final String text;

	public DateItem(String text) {
		this.text = text;
	}

	@Override
	public int getType() {
		return 0;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return getText();
	}

}
