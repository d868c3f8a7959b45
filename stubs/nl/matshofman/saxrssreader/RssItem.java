/*
 * Stand-in for the saxrssreader library (nl.matshofman.saxrssreader, not on Maven Central):
 * one <item> of an RSS 2.0 feed, with the fields the app reads.
 */
package nl.matshofman.saxrssreader;

public class RssItem {

    private String title;
    private String link;
    private String description;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The item's content:encoded text, or its description when the feed has none. */
    public String getContent() {
        return content != null ? content : description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return title;
    }
}
