/*
 * Sends two optional strings, stored together by set(), as attributes of an empty key child of an
 * IQ set; a null value leaves its attribute out.
 */
package com.ixderia.securechat.bridge.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ set telling the server that a key changed: {@code <key xmlns='urn:xmpp:securechat:key' from='..' display='..'/>}.
 */
public class KeyUpdateStanza extends IQ {

    public static final String ELEMENT = "key";
    public static final String NAMESPACE = "urn:xmpp:securechat:key";

    private String keyFrom;
    private String display;

    public KeyUpdateStanza() {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
    }

    public void set(String from, String display) {
        this.keyFrom = from;
        this.display = display;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("from", keyFrom);
        xml.optAttribute("display", display);
        // Makes the key child self-closing, so nothing follows the attributes and no closing tag
        // is written.
        xml.setEmptyElement();
        return xml;
    }
}
