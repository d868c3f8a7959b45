/*
 * Parses the contact book IQ child, an item element holding contact entries, into a
 * ContactBookResultIq. parse hands the parser to parseContacts, which walks events until the
 * closing item tag. It passes each contact element to parseContact, which fills a ContactInfo2
 * from the cjid, vcard and version children.
 */
package com.ixderia.securechat.contactbook;

import java.io.IOException;

import biz.calnovan.Logger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactBookProvider extends IQProvider {

    /**
     * The class has no other fields, so this one registered instance serves every parse.
     */
    public static final ContactBookProvider INSTANCE = new ContactBookProvider();

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws Exception {
        return parseContacts(parser, initialDepth);
    }

    /**
     * The parser must sit on a contact start tag. The method returns on the matching end tag,
     * found by depth, and leaves the parser there. Unknown children are skipped, and a repeated
     * child overwrites the earlier value.
     */
    public static ContactInfo2 parseContact(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name;
        ParserUtils.assertAtStartTag(parser, "contact");
        int initialDepth = parser.getDepth();
        ContactInfo2 contact = new ContactInfo2();
        while (true) {
            switch (parser.next()) {
                // 3 is XmlPullParser.END_TAG and 2 is START_TAG. End tags of children have a
                // greater depth and are passed over.
                case 3: {
                    if (parser.getDepth() == initialDepth) {
                        ParserUtils.assertAtEndTag(parser);
                        assert contact != null;
                        return contact;
                    }
                    break;
                }
                case 2: {
                    switch (name = parser.getName()) {
                        case "vcard": {
                            String vcard = parser.nextText();
                            if (vcard != null && vcard.trim().length() > 0) {
                                contact.setVCard(vcard);
                            }
                            break;
                        }
                        case "version": {
                            String version = parser.nextText();
                            if (version != null && version.trim().length() > 0) {
                                try {
                                    // A value such as abc throws NumberFormatException, which is
                                    // logged, and version stays null. The blank check trims but
                                    // parseInt does not, so " 7" also fails.
                                    contact.setVersion(Integer.parseInt(version));
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                            break;
                        }
                        case "cjid": {
                            String version = parser.nextText();
                            if (version == null || version.trim().length() <= 0) break;
                            contact.setJid(version);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    public ContactBookResultIq parseContacts(XmlPullParser parser, int itemDepth) throws XmlPullParserException, IOException, SmackException {
        String name;
        ContactBookResultIq contacts = new ContactBookResultIq();
        while (true) {
            switch (parser.next()) {
                case 3: {
                    // Only an end tag named item at the depth Smack passed in stops the loop. End
                    // tags of contact and its children fall through.
                    if (!("item".equals(parser.getName()) && parser.getDepth() == itemDepth)) break;
                    return contacts;
                }
                case 2: {
                    switch (name = parser.getName()) {
                        case "contact": {
                            contacts.addContact(ContactBookProvider.parseContact(parser));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
}
