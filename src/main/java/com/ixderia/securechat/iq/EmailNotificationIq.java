package com.ixderia.securechat.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Query IQ for the jabber:iq:emailnotification namespace.
 */
public class EmailNotificationIq extends IQ {
    private String email = "";

    public EmailNotificationIq() {
        super("query", "jabber:iq:emailnotification");
        // The constructor always sets the request type to get.
        this.setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // email starts as "", so this always writes email="" unless the field is changed
        // elsewhere. The builder already holds the open <query xmlns='jabber:iq:emailnotification'.
        xml.attribute("email", String.valueOf(this.email));
        xml.setEmptyElement();
        return xml;
    }

    public String getEmail() {
        return this.email;
    }
}
