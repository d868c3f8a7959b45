/*
 * Builds a get-type IQ whose query element in the jabber:iq:namehandler namespace has no children
 * and carries the name as an attribute; the name stays "" unless setName changes it, and
 * NameHandlerIqProvider uses setName when it parses a reply.
 */
package com.ixderia.securechat.iq;

import org.jivesoftware.smack.packet.IQ;

public class NameHandlerIq extends IQ {
    private String name = "";

    public NameHandlerIq() {
        super("query", "jabber:iq:namehandler");
        this.setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("name", String.valueOf(this.name));
        xml.setEmptyElement();
        return xml;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
