package com.ixderia.securechat.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * An IQ from the server whose child element carries one text value, and the provider that parses it. The
 * server-side stanzas (push, notify, note, display name, profile value) are all of this form.
 */
public abstract class TextIq extends IQ {

    private final String text;

    protected TextIq(String element, String namespace, String text) {
        super(element, namespace);
        this.text = text;
    }

    protected String getText() {
        return text;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.optEscape(text);
        return xml;
    }

    public interface Factory<T extends TextIq> {
        T create(String text);
    }

    public static final class Provider<T extends TextIq> extends IQProvider<T> {
        private final Factory<T> factory;

        public Provider(Factory<T> factory) {
            this.factory = factory;
        }

        @Override
        public T parse(XmlPullParser parser, int initialDepth) throws Exception {
            StringBuilder text = new StringBuilder();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                    break;
                }
            }
            return factory.create(text.toString().trim());
        }
    }
}
