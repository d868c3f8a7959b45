/*
 * Builds a jabber:iq:private query IQ with one defaultnick child holding the nick as text; unlike
 * the name and email queries, the constructor sets no IQ type.
 */
package com.ixderia.securechat.iq;

import org.jivesoftware.smack.packet.IQ;

public class PrivateNickIq extends IQ {
    private String defaultNick = "";

    public PrivateNickIq() {
        super("query", "jabber:iq:private");
    }

    public void setDefaultNick(String defaultNick) {
        this.defaultNick = defaultNick;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // The element name "defaultnick" is the one PrivateNickIqProvider looks
        // for.
        xml.rightAngleBracket();
        // String.valueOf writes a null nick as the text "null" rather than failing.
        xml.element("defaultnick", String.valueOf(this.defaultNick));
        return xml;
    }

    public String getDefaultNick() {
        return this.defaultNick;
    }
}
