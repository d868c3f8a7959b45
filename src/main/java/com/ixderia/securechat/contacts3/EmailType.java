/*
 * Email kinds tied to string resources. fromString checks Upn, Home and Work in that order against
 * the current locale's labels and returns Other for any unmatched text, including null.
 */
package com.ixderia.securechat.contacts3;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;

public enum EmailType {
	Upn(R.string.IXDERIA_APP_SECUREPACK),
	Work(R.string.email_type_work),
	Home(R.string.email_type_home),
	Other(R.string.email_type_other);

	public int getResourceId() {
		return resourceId;
	}

	private int resourceId;

	EmailType(int resourceId) {
		this.resourceId = resourceId;
	}

	public static EmailType fromString(String typeString) {
		return Upn.getString().equals(typeString) ? Upn
				: Home.getString().equals(typeString) ? Home
				: Work.getString().equals(typeString) ? Work
				: Other;
	}

	public String getString() {
		return SecureChat.getInstance().getString(resourceId);
	}
}
