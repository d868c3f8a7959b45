package com.ixderia.securechat.bridge.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks the server for the account's stored room bookmarks (XEP-0048 in private XML storage, XEP-0049).
 */
public class RoomsQueryStanza extends IQ {

    public RoomsQueryStanza() {
        super("query", "jabber:iq:private");
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("storage").xmlnsAttribute("storage:bookmarks").closeEmptyElement();
        return xml;
    }
}
