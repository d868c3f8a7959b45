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
     * Scans the query up to its end tag (depth) for the first "name" element; text and other
     * elements before it are skipped.
     */
    public NameHandlerIq parseNameIq(XmlPullParser parser, int depth) throws XmlPullParserException, IOException, SmackException {
        NameHandlerIq iq = new NameHandlerIq();

        // Without a "name" element the name stays "".
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            String parserName = parser.getName();
            switch(event) {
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
