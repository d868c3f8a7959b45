/*
 * Stand-in for the saxrssreader library (nl.matshofman.saxrssreader, not on Maven Central):
 * an RSS channel with its title, link, description and items.
 */
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

    private String title;
    private String link;
    private String description;
    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }

    void addRssItem(RssItem item) {
        rssItems.add(item);
    }
}
