/*
 * A serializable structured postal address, with one field for each StructuredPostal column this
 * code reads and an AddressType for its kind. fromCursor builds one from a contacts cursor row.
 * equals and hashCode both cover all seven fields, so equal addresses hash alike. isEmpty is what
 * ContactExporter checks before writing an address row.
 */
package com.ixderia.securechat.contacts3;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;

public class PostalAddress implements Serializable {

	public AddressType type;
	public String city;
	public String postcode;
	public String region;
	public String street;
	/**
	 * Read from the cursor, and compared in equals and isEmpty, but not written when
	 * ContactExporter exports the address.
	 */
	public String formattedAddress;
	public String country;

	/**
	 * The cursor must already be positioned on a StructuredPostal row, since each column is read
	 * by name. A null column value stays null here.
	 */
	public static PostalAddress fromCursor(Cursor cursor) {
		PostalAddress address1 = new PostalAddress();
		address1.formattedAddress
				= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
		address1.postcode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
		address1.city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
		address1.region = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
		address1.country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
		address1.street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
		int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

		// Maps the stored type code back to an AddressType: TYPE_WORK becomes WORK, TYPE_HOME
		// becomes HOME, and any other code, such as TYPE_OTHER or a custom code, becomes OTHER.
		// This mirrors ContactExporter.toAddressTypeCode.
		switch (type) {
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
				address1.type = AddressType.WORK;
				break;
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
				address1.type = AddressType.HOME;
				break;
			default:
				address1.type = AddressType.OTHER;
		}

		return address1;
	}

	@Override
	public boolean equals(Object o) {
		if (this != o) {
			if (o != null && this.getClass() == o.getClass()) {
				PostalAddress that = (PostalAddress) o;
                // Each string field must be null on both sides or equal by value, and type must be
                // the same constant. Two addresses that differ only in formattedAddress are
                // therefore not equal.
                return !(this.formattedAddress != null ? !this.formattedAddress.equals(that.formattedAddress) : that.formattedAddress != null) && !(this.city != null ? !this.city.equals(that.city) : that.city != null) && !(this.country != null ? !this.country.equals(that.country) : that.country != null) && !(this.postcode != null ? !this.postcode.equals(that.postcode) : that.postcode != null) && !(this.region != null ? !this.region.equals(that.region) : that.region != null) && !(this.street != null ? !this.street.equals(that.street) : that.street != null) && this.type == that.type;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
        // Folds the seven fields with multiplier 31 in the order type, formattedAddress, city,
        // country, postcode, region, street, counting a null field as 0. An address with all
        // fields null hashes to 0.
        return ((((((this.type != null ? this.type.hashCode() : 0) * 31 + (this.formattedAddress != null ? this.formattedAddress.hashCode() : 0)) * 31 + (this.city != null ? this.city.hashCode() : 0)) * 31
                + (this.country != null ? this.country.hashCode() : 0)) * 31 + (this.postcode != null ? this.postcode.hashCode() : 0)) * 31
                + (this.region != null ? this.region.hashCode() : 0)) * 31 + (this.street != null ? this.street.hashCode() : 0);
	}

	/**
	 * type is ignored, so an address with only a type set counts as empty. A non-empty
	 * formattedAddress alone makes it non-empty.
	 */
	public boolean isEmpty() {
        return TextUtils.isEmpty(this.formattedAddress) && TextUtils.isEmpty(this.city) && TextUtils.isEmpty(this.country)
                && TextUtils.isEmpty(this.postcode) && TextUtils.isEmpty(this.region) && TextUtils.isEmpty(this.street);
	}
}
