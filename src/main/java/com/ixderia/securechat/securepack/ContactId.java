/*
 * Immutable pair of a raw contact ID and a contact ID. The edit provider reads the raw ID from a
 * sync-ID lookup to delete that raw contact.
 */
package com.ixderia.securechat.securepack;

public class ContactId {

    private final long rawId;
    private final long contactId;

    public ContactId(long rawId, long contactId) {
        this.rawId = rawId;
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public long getRawId() {
        return rawId;
    }

    @Override
    public String toString() {
        return String.format("{ rawId: %d ; contactId: %d }", rawId, contactId);
    }
}
