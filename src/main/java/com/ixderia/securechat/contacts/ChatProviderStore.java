/*
 * Stores contacts in the app's own content provider rather than in the system contacts. Reads
 * query SecureChatProvider URIs directly. Insert, update and delete build operation lists with
 * ContactExporter and apply each list as one batch to the app's authority.
 */
package com.ixderia.securechat.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts2.ContactExporter;
import com.ixderia.securechat.database.SecureChatProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatProviderStore extends BaseContactStore {

	private ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws RemoteException, OperationApplicationException {
		// Every write is batched against the app's own authority, not the system contacts
		// authority.
		return applyBatch("com.ixderia.securechat", operations);
	}

	@Override
	public Contact getByJid(String jid) {
		Contact contact = null;
		Cursor cursor = getContext().getContentResolver()
									.query(SecureChatProvider.contactDataUri, null, "jid = ? ",
											new String[] { jid }, null);
		// Only the first matching row's position is used to build the contact; null comes back
		// when the cursor is missing or has no rows.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contact = Contact.fromCursorByJid(cursor, jid);
			}

			cursor.close();
		}
		return contact;
	}

	@Override
	public void deleteByJid(String jid) throws RemoteException, OperationApplicationException {
				ArrayList<ContentProviderOperation> operations = ContactExporter.createDeleteOperations(jid);
				applyBatch(operations);
	}

	@Override
	public Map<String, Integer> getVersions() {
		final Map<String, Integer> map = new HashMap<>();
		Cursor cursor = getContext().getContentResolver()
									.query(SecureChatProvider.rosterUri, new String[] { "jid", "version" }, null, null,
											null);

		if (cursor != null) {
			int jidIndex = cursor.getColumnIndex("jid");
			int versionIndex = cursor.getColumnIndex("version");
			// If the roster holds one jid twice, the later row's version replaces the earlier one;
			// a missing cursor gives an empty map.
			while (cursor.moveToNext()) {
				String jid = cursor.getString(jidIndex);
				map.put(jid, cursor.getInt(versionIndex));
			}
			cursor.close();
		}

		return map;
	}

	@Override
	public void insert(Contact contact) throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> operations = ContactExporter.createInsertOperations(contact);
		applyBatch(operations);
	}


	@Override
	public void update(Contact contact) throws RemoteException, OperationApplicationException {
			ArrayList<ContentProviderOperation> operations = ContactExporter.createUpdateOperations(contact);
				applyBatch(operations);
	}

	@Override
	public Contact getByRawId(long rawContactId) {
		// Lookup by raw contact id always throws in this store, so callers must use getByJid
		// instead.
		throw new IllegalAccessError("Not supported");
	}
}
