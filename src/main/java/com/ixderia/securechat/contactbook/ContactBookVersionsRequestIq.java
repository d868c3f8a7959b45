/*
 * Asks for contact versions with an empty item element in the custom:iq:contactBook:versions
 * namespace, the pair ContactBookVersionsProvider is registered for.
 */
package com.ixderia.securechat.contactbook;

import org.jivesoftware.smack.packet.IQ;

public class ContactBookVersionsRequestIq extends IQ {
    public ContactBookVersionsRequestIq() {
        super("item", "custom:iq:contactBook:versions");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        return xml;
    }
}
