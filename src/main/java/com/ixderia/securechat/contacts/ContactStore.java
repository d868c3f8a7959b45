package com.ixderia.securechat.contacts;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.ixderia.securechat.contacts3.Contact;

import java.util.Map;

/**
 * Contact storage keyed by jid. ChatProviderStore throws on getByRawId, so only
 * ContactsProviderStore can serve raw-id lookups.
 */
public interface ContactStore {

	/**
	 * Return contact instance from {@link ContactStore} which coresponds to the contact id
	 *
	 * @param rawContactId contact id for the contact
	 * @return {@link Contact} instance or null if not found
	 */
	Contact getByRawId(long rawContactId);

	/**
	 * Return contact instance from {@link ContactStore} which coresponds to the jid.
	 *
	 * @param jid jid for the contact
	 * @return {@link Contact} instance
	 */
	Contact getByJid(String jid);

	/**
	 * Delete contact information by jid
	 * 
	 * @param jid
	 *            jid for the contact which is going to be deleted
	 */
	void deleteByJid(String jid) throws RemoteException, OperationApplicationException;

	/**
	 * Returns contact jid mapped to contact's version
	 *
	 * @return mapping of contact jid and its version
	 */
	Map<String, Integer> getVersions();

	/**
	 * Inserts new contact to contact store:
	 * 
	 * @param contact
	 *            {@link Contact} object to be inserted
	 */
	void insert(Contact contact) throws RemoteException, OperationApplicationException;

	/**
	 * Save contact information in device
	 * 
	 * @param contact
	 *            {@link Contact} object to be updated
	 */
	void update(Contact contact) throws RemoteException, OperationApplicationException;
}
