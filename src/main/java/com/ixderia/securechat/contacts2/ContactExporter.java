/*
 * Builds batches of ContentProviderOperation that store a Contact in the app's own provider: one
 * update of the roster row matched by jid, plus insert rows in the contact-data table. Each insert
 * row carries the jid and a ContactsContract MIME type. The three public entry points differ only
 * in which steps they chain. createInsertOperations updates the roster row and then appends the
 * data inserts. createUpdateOperations puts a delete of all the jid's data rows between those two
 * steps, so the batch replaces the rows instead of adding to them. createDeleteOperations only
 * deletes. Every insert starts from newInsertBuilder, and the two consumer classes call back into
 * addEmail and addPostalAddress to append to the same list, so list order is call order.
 */
package com.ixderia.securechat.contacts2;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixderia.securechat.contacts3.AddressType;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.contacts3.PhoneType;
import com.ixderia.securechat.contacts3.PostalAddress;
import com.ixderia.securechat.database.SecureChatProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.stream.StreamSupport;

public class ContactExporter {

	/**
	 * Appends data-row inserts in a fixed order. Most helpers skip empty values, but addName and
	 * addOrganization always add a row, so even a contact with no fields yields a name row holding
	 * the display name and a bare organization row.
	 */
	private static void addContactData(Contact contact, String rosterId, ArrayList<ContentProviderOperation> operations) {

		addName(operations, contact, rosterId);
		addNickname(operations, contact.nickname, rosterId);
		// Each address goes through addEmail, which drops entries that have an empty address or a
		// null type.
		StreamSupport.stream(contact.emails).forEach(EmailOperationConsumer.create(operations, rosterId));
		// Title, company and department land in parameters named job, company and title, so the
		// contact's title is written to TITLE and its department to DEPARTMENT. Together with
		// addOrganization below, a contact with a company yields two organization rows.
		addOrganizationFields(operations, contact.title, contact.company, contact.department, rosterId);

		// Each map entry becomes at most one phone row. Because of the type mapping, businessPhone
		// and businessPhone2 both end up as TYPE_WORK.
		for (Map.Entry<PhoneType, String> phoneNo : contact.phoneNumbers.entrySet()) {
			addTypedPhone(operations, phoneNo.getValue(), phoneNo.getKey(), rosterId);
		}

		// specialPhone is kept outside the typed map and is always stored with the assistant phone
		// type.
		addPhone(operations, contact.specialPhone, ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT, rosterId);
		addNote(operations, contact.note, rosterId);
		// Dates are written as the raw string, with no parsing or format check.
		addEvent(operations, contact.birthday, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, rosterId);
		addEvent(operations, contact.anniversary, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, rosterId);
		// Each address gets its type code from toAddressTypeCode and is skipped by
		// addPostalAddress when isEmpty is true.
		StreamSupport.stream(contact.addresses).forEach(PostalAddressOperationConsumer.create(operations, rosterId));
		addIms(operations, contact.imAddresses, rosterId);
		addOrganization(operations, contact, rosterId);
		addRelations(operations, contact.assistantName, contact.managerName, contact.spouseName, rosterId);
	}

	/**
	 * Adds one StructuredPostal row with the given type code, writing only the non-empty parts; a
	 * null or empty address adds nothing. formattedAddress counts in isEmpty but is never written
	 * here, so an address holding only formattedAddress still yields a row with a type and no
	 * parts.
	 */
	static void addPostalAddress(ArrayList<ContentProviderOperation> operations, PostalAddress postalAddresses, int addressTypeCode, String rosterId) {
		if (postalAddresses != null && !postalAddresses.isEmpty()) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressTypeCode);

			if (!TextUtils.isEmpty(postalAddresses.city)) {
				builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, postalAddresses.city);
			}

			if (!TextUtils.isEmpty(postalAddresses.country)) {
				builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, postalAddresses.country);
			}

			if (!TextUtils.isEmpty(postalAddresses.postcode)) {
				builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalAddresses.postcode);
			}

			if (!TextUtils.isEmpty(postalAddresses.region)) {
				builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, postalAddresses.region);
			}

			if (!TextUtils.isEmpty(postalAddresses.street)) {
				builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, postalAddresses.street);
			}

			operations.add(builder.build());
		}
	}

	/**
	 * Targets the roster table, not contact data, and matches on the jid column. getDisplayName
	 * fills both nickname and default_nickname, and isStarred becomes 1 or 0 in favorite.
	 */
	private static void addContactUpdate(ArrayList<ContentProviderOperation> operations, Contact contact) {
		operations.add(ContentProviderOperation.newUpdate(SecureChatProvider.rosterUri).withSelection("jid = ?", new String[]{contact.jid})
				.withValue("version", contact.version).withValue("nickname", contact.getDisplayName())
				.withValue("default_nickname", contact.getDisplayName()).withValue("favorite", contact.isStarred ? 1 : 0).build());
	}

	/**
	 * Always appends an Organization row, even when all five fields are empty; such a row holds
	 * only jid and MIME type. Unlike addOrganizationFields, it sets no TYPE and also writes office
	 * location and job description.
	 */
	private static void addOrganization(ArrayList<ContentProviderOperation> ops, Contact contact, String rosterId) {
		ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

		if (!TextUtils.isEmpty(contact.company)) {
			builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.company);
		}

		if (!TextUtils.isEmpty(contact.department)) {
			builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, contact.department);
		}

		if (!TextUtils.isEmpty(contact.officeLocation)) {
			builder.withValue(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, contact.officeLocation);
		}

		if (!TextUtils.isEmpty(contact.title)) {
			builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.title);
		}

		if (!TextUtils.isEmpty(contact.jobDescription)) {
			builder.withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, contact.jobDescription);
		}

		ops.add(builder.build());
	}

	/**
	 * One operation removes every data row whose jid column equals the argument. Because
	 * newInsertBuilder stores the jid in that same column, this covers all rows this class
	 * inserts.
	 */
	private static void addContactDelete(ArrayList<ContentProviderOperation> operations, String contactId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(SecureChatProvider.contactDataUri);
		builder.withSelection("jid = ?", new String[]{contactId});
		operations.add(builder.build());
	}

	/**
	 * Adds nothing for a null or empty number, so callers can pass optional fields unchecked; type
	 * is a ContactsContract Phone type code.
	 */
	private static void addPhone(ArrayList<ContentProviderOperation> operations, String phoneNo, int type, String rosterId) {
		if (!TextUtils.isEmpty(phoneNo)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNo);
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type);
			operations.add(builder.build());
		}
	}

	/**
	 * The null check on addressType has to stay, since switching on a null enum throws. For
	 * example, Work maps to TYPE_WORK, while Upn takes the default branch.
	 */
	static void addEmail(ArrayList<ContentProviderOperation> operations, String emailAddress, EmailType addressType, String rosterId) {
		if (!TextUtils.isEmpty(emailAddress) && addressType != null) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, emailAddress);
			int typeCode;

			switch (addressType) {
				case Work:
					typeCode = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
					break;
				case Home:
					typeCode = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
					break;
				case Other:
					typeCode = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
					break;
				default:
					// Upn addresses are stored without a predefined type
					typeCode = ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
			}
			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, typeCode);
			operations.add(builder.build());
		}
	}

	/**
	 * Every one of the twelve PhoneType constants has a case. Paired kinds such as homePhone and
	 * homePhone2 collapse into one ContactsContract type, so the pairing is lost in the stored
	 * rows. A null key would throw in the switch.
	 */
	private static void addTypedPhone(ArrayList<ContentProviderOperation> operations, String phoneNo, PhoneType phoneType, String rosterId) {
		switch (phoneType) {
			case businessPhone:
			case businessPhone2:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, rosterId);
				break;
			case homePhone:
			case homePhone2:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, rosterId);
				break;
			case mobilePhone:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, rosterId);
				break;
			case businessFax:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, rosterId);
				break;
			case homeFax:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, rosterId);
				break;
			case callbackPhone:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK, rosterId);
				break;
			case carPhone:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_CAR, rosterId);
				break;
			case companyPhone:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN, rosterId);
				break;
			case otherPhone:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, rosterId);
				break;
			case otherFax:
				addPhone(operations, phoneNo, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX, rosterId);
				break;
		}
	}

	/**
	 * Adds a separate Nickname row; the roster nickname set in addContactUpdate comes from
	 * getDisplayName instead.
	 */
	private static void addNickname(ArrayList<ContentProviderOperation> operations, String nickname, String rosterId) {
		if (!TextUtils.isEmpty(nickname)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
			operations.add(builder.build());
		}
	}

	/**
	 * Adds up to three Relation rows, one for each non-empty name, each tagged with its own
	 * relation type.
	 */
	private static void addRelations(ArrayList<ContentProviderOperation> operations, String assistantName,
	                                 String managerName, String spouseName, String rosterId) {
		if (!TextUtils.isEmpty(assistantName)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, assistantName);
			builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT);
			operations.add(builder.build());
		}

		if (!TextUtils.isEmpty(managerName)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, managerName);
			builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER);
			operations.add(builder.build());
		}

		if (!TextUtils.isEmpty(spouseName)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, spouseName);
			builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE);
			operations.add(builder.build());
		}
	}

	/**
	 * Adds one Im row per non-empty entry, setting only the address, with no protocol or type. The
	 * list itself is iterated directly, so it must not be null.
	 */
	private static void addIms(ArrayList<ContentProviderOperation> operations, List<String> imAddresses, String rosterId) {
		for (String imAddress : imAddresses) {
			if (!TextUtils.isEmpty(imAddress)) {
				ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
				builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, imAddress);
				operations.add(builder.build());
			}
		}
	}

	/**
	 * HOME and WORK map directly, and OTHER takes the default. This mirrors the switch in
	 * PostalAddress.fromCursor, so a stored type survives a read and export. A null argument
	 * throws.
	 */
	static int toAddressTypeCode(AddressType addressType) {

		switch (addressType) {
			case HOME:
				return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
			case WORK:
				return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
			default:
				return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
		}
	}

	/**
	 * Always adds a StructuredName row with the display name, even when given, middle and family
	 * names are all empty.
	 */
	private static void addName(ArrayList<ContentProviderOperation> operations, Contact contact, String rosterId) {
		ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName());

		if (!TextUtils.isEmpty(contact.givenName)) {
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.givenName);
		}

		if (!TextUtils.isEmpty(contact.middleName)) {
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contact.middleName);
		}

		if (!TextUtils.isEmpty(contact.familyName)) {
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.familyName);
		}

		operations.add(builder.build());
	}

	/**
	 * eventType is a ContactsContract Event type code; an empty date adds nothing.
	 */
	private static void addEvent(ArrayList<ContentProviderOperation> operations, String dateString, int eventType, String rosterId) {
		if (!TextUtils.isEmpty(dateString)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, dateString);
			builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, eventType);
			operations.add(builder.build());
		}
	}

	private static void addNote(ArrayList<ContentProviderOperation> operations, String noteString, String rosterId) {
		if (!TextUtils.isEmpty(noteString)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, noteString);
			operations.add(builder.build());
		}
	}

	/**
	 * Adds a row only when at least one of the three values is non-empty. Each present value sets
	 * TYPE_WORK again, which leaves the same value in place. job goes to TITLE and title goes to
	 * DEPARTMENT.
	 */
	private static void addOrganizationFields(ArrayList<ContentProviderOperation> operations, String job, String company,
	                                          String title, String rosterId) {
		if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(job) || !TextUtils.isEmpty(title)) {
			ContentProviderOperation.Builder builder = newInsertBuilder(rosterId);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

			if (!TextUtils.isEmpty(company)) {
				builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
				builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
			}

			if (!TextUtils.isEmpty(job)) {
				builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, job);
				builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
			}

			if (!TextUtils.isEmpty(title)) {
				builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, title);
				builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
			}

			operations.add(builder.build());
		}
	}

	/**
	 * Returns a one-element list; the roster row itself is left untouched.
	 */
	public static ArrayList<ContentProviderOperation> createDeleteOperations(String rosterId) {

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		addContactDelete(operations, rosterId);
		return operations;
	}

	@NonNull
	private static ContentProviderOperation.Builder newInsertBuilder(String rosterId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SecureChatProvider.contactDataUri);
		builder.withValue("jid", rosterId);
		return builder;
	}

	/**
	 * No delete step runs here, so calling this for a jid that already has data rows adds new rows
	 * beside the existing ones.
	 */
	public static ArrayList<ContentProviderOperation> createInsertOperations(Contact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		addContactUpdate(ops, contact);
		addContactData(contact, contact.jid, ops);
		return ops;
	}

	// Replaces all stored data rows of the contact with its current data
	public static ArrayList<ContentProviderOperation> createUpdateOperations(Contact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		addContactUpdate(ops, contact);
		// The delete must sit before the inserts in the list; placed after them, it would also
		// remove the rows just added.
		addContactDelete(ops, contact.jid);
		addContactData(contact, contact.jid, ops);
		return ops;
	}
}
