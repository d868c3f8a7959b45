/*
 * Address kinds tied to string resources. fromString compares text against the labels of the
 * current locale, so any text that matches neither HOME nor WORK, including null, yields OTHER.
 */
package com.ixderia.securechat.contacts3;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;

public enum AddressType {
	HOME(R.string.address_type_home),
	WORK(R.string.address_type_work),
	OTHER(R.string.address_type_other);

	private int resourceId;

	AddressType(int resourceId) {
		this.resourceId = resourceId;
	}

	public static AddressType fromString(String typeString) {
		return HOME.getString().equals(typeString) ? HOME
				: WORK.getString().equals(typeString) ? WORK
				: OTHER;
	}

	public String getString() {
		return SecureChat.getInstance().getString(resourceId);
	}
}
