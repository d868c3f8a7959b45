package com.ixderia.securechat.adapter;

/**
 * Row actions of the contact lists (all contacts, favourites, recent chats). The status is the
 * contact's subscribe status (103 request, 105 normal); avatarUrl is what the contact sheets show.
 */
public interface ContactItemListener {

    /** Long press: the contact sheet. fromChat is true for rows of the recent-chats list. */
    void onContactInfo(String jid, int subscribeStatus, String avatarUrl, boolean fromChat);

    /**
     * Tap: askForPin is true for a hidden chat, secure is true for a contact of the secure service
     * (false ones get the non-secure sheet).
     */
    void onContactClick(String jid, int subscribeStatus, boolean askForPin, boolean secure, String avatarUrl);
}
