/*
 * Collects the contacts, each with a JID and a version, parsed from a versions reply, and can
 * serialize them again through each ContactInfo2's toXML.
 */
package com.ixderia.securechat.contactbook;

import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ContactBookVersionsResultIq extends IQ {
    private List<ContactInfo2> contacts = new LinkedList<>();

    public ContactBookVersionsResultIq() {
        super("item", "custom:iq:contactBook:versions");
    }

    /**
     * Keeps insertion order, which is document order when the provider fills it.
     */
    public void addContact(ContactInfo2 info) {
        contacts.add(info);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        if (contacts != null) {
            for (ContactInfo2 info : contacts) {
                xml.append(info.toXML());
            }
        }
        return xml;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ContactInfo2> getContacts() {
        return contacts;
    }
}
