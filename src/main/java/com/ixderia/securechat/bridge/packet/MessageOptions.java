/*
 * Keeps the options of one message as a Smack extension and offers static accessors that work on a
 * message's copy of it. Reads go through from(), which falls back to a detached default object, so
 * a message without options reads as false, 0, 0 and null and is left unchanged. Writes go through
 * of(), which attaches a new element on the first write, so later setters change that same object.
 * toXML always writes fyeo, time and ttl, while the Provider turns them back into fields, with
 * missing or bad numbers becoming 0.
 */
package com.ixderia.securechat.bridge.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

/**
 * The per-message options that travel with a chat message: "for your eyes only" (and its display time in
 * seconds), the time to live in hours and the id of the message this one replaces.
 * {@code <options xmlns='urn:xmpp:securechat:message' fyeo='true' time='10' ttl='24' replace='id'/>}.
 * The static get/set methods read and write them on a stock Smack message.
 */
public class MessageOptions implements ExtensionElement {

    public static final String ELEMENT = "options";
    public static final String NAMESPACE = "urn:xmpp:securechat:message";

    private boolean forYourEyesOnly;
    private int time;
    private int ttl;
    private String replaceId;

    public static MessageOptions from(Message message) {
        MessageOptions options = message.getExtension(ELEMENT, NAMESPACE);
        return options != null ? options : new MessageOptions();
    }

    /**
     * Unlike from(), this adds the new element to the message, so the value set next is sent with
     * it and the setters need no null check.
     */
    private static MessageOptions of(Message message) {
        MessageOptions options = message.getExtension(ELEMENT, NAMESPACE);
        if (options == null) {
            options = new MessageOptions();
            message.addExtension(options);
        }
        return options;
    }

    public static boolean isForYourEyesOnly(Message message) {
        return from(message).forYourEyesOnly;
    }

    public static int getForYourEyesOnlyTime(Message message) {
        return from(message).time;
    }

    public static int getForYourEyesOnlyTTL(Message message) {
        return from(message).ttl;
    }

    public static String getReplaceId(Message message) {
        return from(message).replaceId;
    }

    public static void setForYourEyesOnly(Message message, boolean forYourEyesOnly) {
        of(message).forYourEyesOnly = forYourEyesOnly;
    }

    public static void setForYourEyesOnlyTime(Message message, int time) {
        of(message).time = time;
    }

    public static void setForYourEyesOnlyTTL(Message message, int ttl) {
        of(message).ttl = ttl;
    }

    public static void setReplaceId(Message message, String replaceId) {
        of(message).replaceId = replaceId;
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
        xml.attribute("fyeo", Boolean.toString(forYourEyesOnly));
        xml.attribute("time", time);
        xml.attribute("ttl", ttl);
        // A null replaceId leaves the attribute out, and the parser then reads null back.
        xml.optAttribute("replace", replaceId);
        xml.closeEmptyElement();
        return xml;
    }

    public static class Provider extends ExtensionElementProvider<MessageOptions> {
        @Override
        public MessageOptions parse(XmlPullParser parser, int initialDepth) {
            MessageOptions options = new MessageOptions();
            // parseBoolean gives false for a missing attribute and for any text other than true
            // (in any case), so fyeo='yes' reads as not FYEO.
            options.forYourEyesOnly = Boolean.parseBoolean(parser.getAttributeValue("", "fyeo"));
            options.time = parseInt(parser.getAttributeValue("", "time"));
            options.ttl = parseInt(parser.getAttributeValue("", "ttl"));
            options.replaceId = parser.getAttributeValue("", "replace");
            return options;
        }
    }

    /**
     * Missing, non-numeric or out-of-range text becomes 0: time='abc', ttl='9999999999' and an
     * absent ttl all read as 0, the same as a message with no options.
     */
    static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
