/*
 * Builds an IQ set whose query child holds one item element per string, in array order, as given
 * to setItems.
 */
package com.ixderia.securechat.bridge.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ set that sends a list of items to the server: {@code <query xmlns='urn:xmpp:securechat:items'><item>..</item></query>}.
 */
public class ItemsStanza extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "urn:xmpp:securechat:items";

    private String[] items = new String[0];

    public ItemsStanza() {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
    }

    /**
     * A null argument becomes an empty array, so the loop below never meets null and an empty list
     * serializes as an empty query. The varargs array is stored as is, so a caller's later change
     * to it shows in the XML.
     */
    public void setItems(String... items) {
        this.items = items != null ? items : new String[0];
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag before the children are written; the item elements follow it.
        xml.rightAngleBracket();
        for (String item : items) {
            xml.element("item", item);
        }
        return xml;
    }
}
