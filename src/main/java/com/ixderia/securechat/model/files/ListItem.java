/*
 * Base for file-list entries. Each entry has a type code and a mutable selection flag that starts
 * false.
 */
package com.ixderia.securechat.model.files;

public abstract class ListItem {

	public abstract int getType();

	protected boolean selected;

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Flips the flag, so two calls leave it as it was.
	 */
	public void toggleSelected() {
		selected = !selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
