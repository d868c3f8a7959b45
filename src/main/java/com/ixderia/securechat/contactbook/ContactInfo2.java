/*
 * One contact book entry: a JID, optional vCard text and an optional version. It is modelled as a
 * set-type IQ child named contact so that it can write its own XML for the result IQs.
 */
package com.ixderia.securechat.contactbook;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class ContactInfo2 extends IQ implements Serializable {

    private String jid;
    private String vcard;
    private Integer version;

    public ContactInfo2() {
        super("contact", "");
        setType(Type.set);
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setVCard(String vcard) {
        this.vcard = vcard;
    }

    /**
     * cjid is always written. vcard is written only when non-empty and version only when non-null,
     * so an entry parsed without those children serializes without them.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.openElement("cjid").append(this.jid).closeElement("cjid");
        if (!TextUtils.isEmpty(this.vcard)) {
            xml.openElement("vcard").append(this.vcard).closeElement("vcard");
        }
        if (this.version != null) {
            xml.openElement("version").append(this.version.toString()).closeElement("version");
        }
        return xml;
    }

    public String getJid() {
        return this.jid;
    }

    public String getVCard() {
        return this.vcard;
    }

    public Integer getVersion() {
        return this.version;
    }
}
