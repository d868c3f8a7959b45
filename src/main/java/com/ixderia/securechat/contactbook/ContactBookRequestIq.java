/*
 * Asks for contact book entries by writing one cjid element per JID inside the item element.
 */
package com.ixderia.securechat.contactbook;

import org.jivesoftware.smack.packet.IQ;

public class ContactBookRequestIq extends IQ {
    private String[] jids;

    public ContactBookRequestIq() {
        super("item", "custom:iq:contactBook");
    }

    /**
     * Call this before serialization, because with jids still null the loop below throws
     * NullPointerException.
     */
    public void setJids(String... jids) {
        this.jids = jids;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        for (String jid : jids) {
            xml.openElement("cjid").append(jid).closeElement("cjid");
        }
        return xml;
    }
}
