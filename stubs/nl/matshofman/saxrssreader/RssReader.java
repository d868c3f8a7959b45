/*
 * Stand-in for the saxrssreader library (nl.matshofman.saxrssreader, not on Maven Central):
 * reads an RSS 2.0 document with the JDK's SAX parser.
 */
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

    private RssReader() {
    }

    public static RssFeed read(URL url) throws SAXException, IOException {
        try (InputStream stream = url.openStream()) {
            return read(stream);
        }
    }

    public static RssFeed read(InputStream stream) throws SAXException, IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            Handler handler = new Handler();
            parser.parse(stream, handler);
            return handler.feed;
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private static final class Handler extends DefaultHandler {
        private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
        final RssFeed feed = new RssFeed();
        private RssItem item;
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            text.setLength(0);
            if ("item".equals(name(localName, qName))) {
                item = new RssItem();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        /**
         * Only title, link, description and content:encoded are stored, on the open item or else
         * on the feed; this stub drops the text of every other element, whereas the library also
         * fills further fields such as an item's publication date and categories.
         */
        @Override
        public void endElement(String uri, String localName, String qName) {
            String name = name(localName, qName);
            String value = text.toString().trim();
            if (item != null) {
                if ("item".equals(name)) {
                    feed.addRssItem(item);
                    item = null;
                } else if ("encoded".equals(name) && (CONTENT_NS.equals(uri) || qName.startsWith("content:"))) {
                    item.setContent(value);
                } else if ("title".equals(name)) {
                    item.setTitle(value);
                } else if ("link".equals(name)) {
                    item.setLink(value);
                } else if ("description".equals(name)) {
                    item.setDescription(value);
                }
            } else if ("title".equals(name)) {
                feed.setTitle(value);
            } else if ("link".equals(name)) {
                feed.setLink(value);
            } else if ("description".equals(name)) {
                feed.setDescription(value);
            }
            text.setLength(0);
        }

        private static String name(String localName, String qName) {
            return localName == null || localName.isEmpty() ? qName : localName;
        }
    }
}
