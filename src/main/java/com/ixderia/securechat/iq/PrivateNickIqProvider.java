/*
 * Parses a jabber:iq:private reply into a PrivateNickIq, taking the text of the first defaultnick
 * element as the nick and leaving it "" when none is read.
 */
package com.ixderia.securechat.iq;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PrivateNickIqProvider extends IQProvider {
    public PrivateNickIqProvider() {
    }

    public PrivateNickIq parsePrivateNickIq(XmlPullParser parser, int depth) throws XmlPullParserException, IOException, SmackException {
        PrivateNickIq iq = new PrivateNickIq();

        // The loop runs only while each next event is a start tag, so the first text, end tag or
        // document end stops it and the IQ comes back with the nick still "".
        while(parser.next() == 2) {
            String parserName = parser.getName();
            // getEventType is the event that next just returned, so case 2 always matches here and
            // only the element name decides whether the nick is taken.
            switch(parser.getEventType()) {
                case 2:
                    if ("defaultnick".equals(parserName)) {
                        iq.setDefaultNick(parser.nextText());
                        // stop reading once the nick has been found
                        return iq;
                    }
                default:
            }
        }

        return iq;
    }

    @Override
    public Element parse(XmlPullParser parser, int depth) throws Exception {
        return this.parsePrivateNickIq(parser, depth);
    }
}
