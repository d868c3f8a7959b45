/*
 * Phone kinds, each tied to a string resource that supplies its label through getString.
 * fromString turns a label back into a constant, and ContactExporter maps each constant to a
 * ContactsContract phone type.
 */
package com.ixderia.securechat.contacts3;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;

public enum PhoneType {
	businessPhone(R.string.phone_type_business),
	businessPhone2(R.string.phone_type_business_2),
	homePhone(R.string.phone_type_home),
	homePhone2(R.string.phone_type_home_2),
	mobilePhone(R.string.phone_type_mobile),
	businessFax(R.string.phone_type_business_fax),
	homeFax(R.string.phone_type_home_fax),
	callbackPhone(R.string.phone_type_callback),
	carPhone(R.string.phone_type_car),
	companyPhone(R.string.phone_type_company),
	otherPhone(R.string.phone_type_other),
	otherFax(R.string.phone_type_other_fax);

	private int resourceId;

	PhoneType(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Tests the labels in declaration order, and the first match wins, so if two labels read the
	 * same in a locale, the earlier constant is returned. Unmatched text, including null, returns
	 * otherFax, not otherPhone. Each call can fetch up to eleven labels from resources.
	 */
	public static PhoneType fromString(String typeString) {
		return businessPhone.getString().equals(typeString) ? businessPhone
				: businessPhone2.getString().equals(typeString) ? businessPhone2
				: homePhone.getString().equals(typeString) ? homePhone
				: homePhone2.getString().equals(typeString) ? homePhone2
				: mobilePhone.getString().equals(typeString) ? mobilePhone
				: businessFax.getString().equals(typeString) ? businessFax
				: homeFax.getString().equals(typeString) ? homeFax
				: callbackPhone.getString().equals(typeString) ? callbackPhone
				: carPhone.getString().equals(typeString) ? carPhone
				: companyPhone.getString().equals(typeString) ? companyPhone
				: otherPhone.getString().equals(typeString) ? otherPhone
				: otherFax;
	}

	public String getString() {
		return SecureChat.getInstance().getString(resourceId);
	}
}
