/*
 * Models a seen element in the status:seen namespace carrying an active value and the id of the
 * message it refers to, and nests the provider that rebuilds it from the attributes Smack has
 * parsed. toXML and the provider use the same two attribute names, which keeps a written element
 * readable again.
 */
package com.ixderia.securechat.seen;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class SeenExtension implements ExtensionElement {
    private String active;
    private String messageId;

    public void setActive(String active) {
        this.active = active;
    }

    @Override
    public String getElementName() {
        return "seen";
    }

    @Override
    public String getNamespace() {
        return "status:seen";
    }

    public String getActive() {
        return this.active;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public CharSequence toXML() {
        String active = this.getActive();
        XmlStringBuilder xml = new XmlStringBuilder((ExtensionElement) this);
        // The attribute is named acitve both here and in the provider, and the two must match for
        // a round trip; a null active is written as the string "active".
        xml.attribute("acitve", active != null ? active : "active");
        xml.attribute("packetid", this.messageId);
        xml.closeEmptyElement();
        return xml;
    }

    /**
     * Builds the extension only from the attribute map and ignores the child list; an attribute
     * that is absent leaves its field null.
     */
    public static class SeenExtensionProvider extends EmbeddedExtensionProvider {
        public SeenExtensionProvider() {
        }

        protected SeenExtension createSeenExtension(String elementName, String namespace, Map map, List list) {
            SeenExtension seenExtension = new SeenExtension();
            seenExtension.setActive((String) map.get("acitve"));
            seenExtension.setMessageId((String) map.get("packetid"));
            return seenExtension;
        }

        @Override
        protected ExtensionElement createReturnExtension(String s, String s1, Map map, List list) {
            return this.createSeenExtension(s, s1, map, list);
        }
    }
}
