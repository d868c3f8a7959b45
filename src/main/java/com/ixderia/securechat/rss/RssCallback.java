/*
 * Receives a feed's title and each entry's title, link and description.
 */
package com.ixderia.securechat.rss;

public interface RssCallback {

    void setTitle(String data);

    void addEntry(String title, String link, String description);
}
