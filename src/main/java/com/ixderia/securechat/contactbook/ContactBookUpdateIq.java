/*
 * A set-type IQ that sends one contact's JID and vCard text, both XML-escaped, inside an item
 * element.
 */
package com.ixderia.securechat.contactbook;

import org.jivesoftware.smack.packet.IQ;

public class ContactBookUpdateIq extends IQ {
    private String jid;
    private String vcard;

    public ContactBookUpdateIq() {
        super("item", "custom:iq:contactBook");
        setType(Type.set);
    }

    /**
     * Call this before sending, because both fields start out null.
     */
    public void setContactInfo(String jid, String vcard) {
        this.jid = jid;
        this.vcard = vcard;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.openElement("cjid").escape(jid).closeElement("cjid");
        xml.openElement("vcard").escape(vcard).closeElement("vcard");
        return xml;
    }
}
