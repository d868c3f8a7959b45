package com.ixderia.securechat.iq;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a NameHandlerIq from an incoming query by taking the text of its first "name" element.
 */
public class NameHandlerIqProvider extends IQProvider {
    public NameHandlerIqProvider() {
    }

    /**
     * depth is not used; the loop runs only while each next event is a start tag (event 2).
     */
    public NameHandlerIq parseNameIq(XmlPullParser parser, int depth) throws XmlPullParserException, IOException, SmackException {
        NameHandlerIq iq = new NameHandlerIq();

        // Any other event, such as text or an end tag, ends the scan and leaves the name as "".
        while(parser.next() == 2) {
            String parserName = parser.getName();
            switch(parser.getEventType()) {
                case 2:
                    if ("name".equals(parserName)) {
                        // nextText moves the parser past the element's text and end tag.
                        iq.setName(parser.nextText());
                        // stop reading once the name has been found
                        return iq;
                    }
                default:
            }
        }

        return iq;
    }

    @Override
    public Element parse(XmlPullParser parser, int depth) throws Exception {
        return this.parseNameIq(parser, depth);
    }
}
