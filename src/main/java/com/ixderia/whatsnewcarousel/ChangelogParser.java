/*
 * Turns the app's changelog XML resource into a list of items, each holding ids for a title
 * string, a description string and a drawable. loadChangelog must be called first, because it
 * stores the Context used to open the resource and to resolve ids. parseItems hands each item
 * start tag to parseItem, which reads the title, desc and img child texts as resource names and
 * resolves them in the app's own package.
 */
package com.ixderia.whatsnewcarousel;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.whatsnew.carousel.R;

public class ChangelogParser {
    private Context context;

    private int readResourceId(XmlPullParser parser, String tag, String defType) throws IOException, XmlPullParserException {
        return getResourceId(readTextElement(parser, tag), defType);
    }

    private static String readTextElement(XmlPullParser parser, String fieldName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, fieldName);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, fieldName);
        return result;
    }

    private int getResourceId(final String name, String resourceType) {
        int id = -1;
        String packageName = context.getPackageName();
        try {
            // getIdentifier returns 0 for an unknown name, and -1 is left only if the lookup
            // throws, so a missing resource can come back as either value.
            id = context.getResources().getIdentifier(name, resourceType, packageName);
        } catch (Exception ex) {
            //does nothing
        }

        return id;
    }

    private List<WhatsNewItem> parseItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        List<WhatsNewItem> items = new ArrayList<>();
        // Keeps going past every item end tag and stops at the first end tag of any other element,
        // such as the root's closing tag.
        while ((eventType != XmlPullParser.END_TAG) || "item".equals(parser.getName())) {
            if ((eventType == XmlPullParser.START_TAG) && "item".equals(parser.getName())) {
                items.add(parseItem(parser));
            }
            eventType = parser.next();
        }
        return items;
    }

    private WhatsNewItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        int title = -1;
        int desc = -1;
        int image = -1;
        // Starts on the item start tag. Each readResourceId call leaves the parser on that child's
        // end tag, and next() moves past it, so a child's end tag does not end the loop but the
        // item's own end tag does. Children that are absent stay -1.
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("title".equals(parser.getName())) {
                    title = readResourceId(parser, "title", "string");
                } else if ("desc".equals(parser.getName())) {
                    desc = readResourceId(parser, "desc", "string");
                } else if ("img".equals(parser.getName())) {
                    image = readResourceId(parser, "img", "drawable");
                }
            }
            eventType = parser.next();
        }

        return new WhatsNewItem(title, desc, image);
    }


    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element gives END_TAG here, so the result stays empty and the parser already
        // sits on the end tag that the caller requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    public List<WhatsNewItem> loadChangelog(Context context) throws IOException, XmlPullParserException {
        this.context = context;
        return parseResource(R.xml.walkthrough_changelog);
    }

    protected final List<WhatsNewItem> parseResource(final int resId) throws IOException, XmlPullParserException {
        XmlResourceParser xml = context.getResources().getXml(resId);
        // The finally block closes the resource parser whether parsing returns or throws.
        try {
            return parseItems(xml);
        } finally {
            xml.close();
        }
    }

}
