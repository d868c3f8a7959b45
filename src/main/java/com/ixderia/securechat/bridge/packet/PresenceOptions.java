/*
 * Carries one long of flag bits as the text of a presence extension. setFlags removes any element
 * of this name and namespace before adding the new one, which replaces the earlier value. getFlags
 * reads 0 when none is present. The Provider reads the text back and falls back to 0 when it is
 * not a long.
 */
package com.ixderia.securechat.bridge.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

/**
 * The account's privacy/capability flags that travel with its presence:
 * {@code <flags xmlns='urn:xmpp:securechat:presence'>bits</flags>}. The static get/set methods read and write
 * them on a stock Smack presence.
 */
public class PresenceOptions implements ExtensionElement {

    public static final String ELEMENT = "flags";
    public static final String NAMESPACE = "urn:xmpp:securechat:presence";

    /**
     * Final, so changing the flags means a new element, as setFlags does.
     */
    private final long flags;

    public PresenceOptions(long flags) {
        this.flags = flags;
    }

    public static long getFlags(Presence presence) {
        PresenceOptions options = presence.getExtension(ELEMENT, NAMESPACE);
        return options != null ? options.flags : 0L;
    }

    public static void setFlags(Presence presence, long flags) {
        presence.removeExtension(ELEMENT, NAMESPACE);
        presence.addExtension(new PresenceOptions(flags));
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        xml.append(Long.toString(flags));
        xml.closeElement(this);
        return xml;
    }

    public static class Provider extends ExtensionElementProvider<PresenceOptions> {
        @Override
        public PresenceOptions parse(XmlPullParser parser, int initialDepth) throws Exception {
            // nextText reads the text up to the end tag. trim allows whitespace around the number,
            // and empty text or a value outside long's range also gives 0.
            String text = parser.nextText();
            try {
                return new PresenceOptions(Long.parseLong(text.trim()));
            } catch (NumberFormatException e) {
                return new PresenceOptions(0L);
            }
        }
    }
}
