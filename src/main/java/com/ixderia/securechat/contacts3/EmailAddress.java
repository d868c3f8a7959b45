/*
 * A mutable pair of email type and address.
 */
package com.ixderia.securechat.contacts3;

import android.support.annotation.NonNull;

public class EmailAddress implements Comparable{
	private EmailType type;
	private String email;

	public EmailAddress(EmailType type, String email) {
		this.type = type;
		this.email = email;
	}

	public void setType(EmailType type) {
		this.type = type;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	@Override
	public int compareTo(@NonNull Object o) {
		int result = 0;

		if (o instanceof EmailAddress) {
			EmailAddress that = (EmailAddress) o;

			if (EmailType.Upn == this.type) {
				result = -1;
			} else if (EmailType.Upn == that.type) {
				result = 1;
			}
		}

		return result;
	}

	public EmailType getType() {
		return type;
	}

	public String getEmail() {
		return email;
	}
}
