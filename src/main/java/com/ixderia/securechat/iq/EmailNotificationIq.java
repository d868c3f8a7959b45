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
        // elsewhere.
        return (IQChildElementXmlStringBuilder) xml.openElement("query").xmlnsAttribute("jabber:iq:emailnotification").attribute("email", String.valueOf(this.email)).closeElement("query");
    }

    public String getEmail() {
        return this.email;
    }
}
