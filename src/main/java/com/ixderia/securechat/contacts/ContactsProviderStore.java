/*
 * Stores contacts as raw contacts of the current app account in the Android contacts provider.
 * Jids map to raw contacts through the SYNC1 column. findContactId trims the resource and looks
 * the jid up, and getByJid, deleteByJid and update all go through it. Writes are built by
 * ContactOperations and applied as one batch to the contacts authority.
 */
package com.ixderia.securechat.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts2.ContactOperations;
import com.ixderia.securechat.contacts2.RawContactUtils;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.securepack.ContactId;
import com.ixderia.securechat.securepack.SecurePackConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsProviderStore extends BaseContactStore {

	public ContactsProviderStore() {
	}

	private ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws RemoteException, OperationApplicationException {
		return applyBatch(ContactsContract.AUTHORITY, operations);
	}

	private ContactId findContactId(String jid) {
		Account addressBookAccount = AccountUtils.getCurrentAccount();
		// Strips the resource part first, so jids with and without one find the same raw contact.
		String trimmedJid = JidUtils.trimResource(jid);
		ContactId contactId = RawContactUtils.findContactIdBySyncId(getContext(), addressBookAccount, trimmedJid);
		// A missing match becomes ContactId(-1, -1) instead of null, so callers can read
		// getRawId() without a null check and see -1.
		if (contactId == null) {
			contactId = new ContactId(-1, -1);
		}
		return contactId;
	}

	@Override
	public Contact getByJid(String jid) {
		ContactId contactId = findContactId(jid);
		Contact contact = getByRawId(contactId.getRawId());
		// Sets the jid to the caller's untrimmed value, because the data rows were loaded by raw
		// id alone.
		contact.jid = jid;
		return contact;
	}

	@Override
	public void deleteByJid(String jid) {
		ContactId contactId = findContactId(jid);
		// The raw id is passed through as is, including -1 when the lookup found nothing.
		RawContactUtils.deleteRawContactById(getContext(), contactId.getRawId());
	}

	@Override
	public Map<String, Integer> getVersions() {
		final Map<String, Integer> map = new HashMap<>();
		String[] projection = new String[] { ContactsContract.RawContacts.SYNC1, ContactsContract.RawContacts.VERSION };

		Account account = AccountUtils.getCurrentAccount();
		String accountType = account.type;
		String accountName = account.name;

		// Limits rows to the current account. SYNC1 holds the jid, so the map goes from jid to raw
		// contact VERSION, and a later duplicate jid overwrites an earlier one.
		String where = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?";
		String[] args = new String[] { accountType, accountName };

		Cursor cursor = getContext().getContentResolver()
				.query(ContactsContract.RawContacts.CONTENT_URI, projection, where, args, null);

		if (cursor != null) {
			int sync1Index = cursor.getColumnIndex(ContactsContract.RawContacts.SYNC1);
			int versionIndex = cursor.getColumnIndex(ContactsContract.RawContacts.VERSION);
			while (cursor.moveToNext()) {
				String jid = cursor.getString(sync1Index);
				map.put(jid, cursor.getInt(versionIndex));
			}
			cursor.close();
		}

		return map;
	}

	@Override
	public void insert(Contact contact) throws RemoteException, OperationApplicationException {
		// Always inserts a new raw contact without checking whether the jid already exists; update
		// is the method that does that check.
		ArrayList<ContentProviderOperation> operations = ContactOperations.buildInsertOperations(getContext(), AccountUtils.getCurrentAccount(),
				contact);

		// make apply
		applyBatch(operations);
	}

	@Override
	public void update(Contact contact) throws RemoteException, OperationApplicationException {
		ContactId contactId = findContactId(contact.jid);
		ArrayList<ContentProviderOperation> operations;

		// A positive raw id means the jid was found and is updated in place; the -1 placeholder
		// leads to an insert, so update also acts as an upsert.
		if (contactId.getRawId() > 0) {
			operations = ContactOperations.buildUpdateOperations(getContext(), contact, contactId.getRawId());
		} else {
			operations = ContactOperations.buildInsertOperations(getContext(), AccountUtils.getCurrentAccount(),
					contact);
		}

		// make apply
		applyBatch(operations);
	}

	@Override
	public Contact getByRawId(long rawContactId) {
		Contact contact = null;
		String[] projection = SecurePackConstants.FULL_CONTACTS_PROJECTION;
		String selection = "raw_contact_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(rawContactId) };

		// Reads every Data row of the raw contact with the full projection. The result is null
		// only when the query returns no cursor; an empty cursor is still handed to
		// Contact.fromCursorById.
		Cursor cursor = getContext().getContentResolver()
									.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		if (cursor != null) {
			contact = Contact.fromCursorById(cursor, rawContactId);
			cursor.close();
		}

		return contact;
	}
}
