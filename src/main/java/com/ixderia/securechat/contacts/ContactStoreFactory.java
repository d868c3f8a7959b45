/*
 * Creates a contact store backed by either the app's chat provider or system contacts.
 */
package com.ixderia.securechat.contacts;

public class ContactStoreFactory {

	public static ContactStore createChatStore() {
		return new ChatProviderStore();
	}

	public static ContactStore createContactsStore() {
		return new ContactsProviderStore();
	}
}
