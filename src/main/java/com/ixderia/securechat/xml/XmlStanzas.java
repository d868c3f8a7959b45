/*
 * Static builders for XMPP stanza strings assembled by plain concatenation, plus helpers that
 * split a JID at its first slash. Body text such as passphrase, nick, subject and password goes
 * through StringEscapeUtils.escapeXml. The room, block and vCard builders escape their target
 * address too.
 */
package com.ixderia.securechat.xml;

import org.apache.commons.lang3.StringEscapeUtils;

public class XmlStanzas {
    public static String createEmptyMessage(String id, String to) {
        return "<message id='" + id + "' to='" + to + "' ><body/></message>";
    }

    /**
     * The remove, confirm-remove and cancel-file messages share one shape and differ only in their
     * id; the passphrase is the escaped body.
     */
    public static String createRemoveMessage(String passphrase, String to) {
        return "<message id='remove_message' to='" + to + "' ><body>" + StringEscapeUtils.escapeXml(passphrase) + "</body></message>";
    }

    public static String createConfirmRemoveMessage(String passphrase, String to) {
        return "<message id='confirm_remove_message' to='" + to + "' ><body>" + StringEscapeUtils.escapeXml(passphrase) + "</body></message>";
    }

    public static String createCancelFileMessage(String passphrase, String to) {
        return "<message id='cancel_file' to='" + to + "' ><body>" + StringEscapeUtils.escapeXml(passphrase) + "</body></message>";
    }

    /**
     * The item address is reduced to its bare form before insertion.
     */
    public static String createRosterRemoveIq(String jid) {
        return "<iq type='set' id='remove1'>" +
                "<query xmlns='jabber:iq:roster'>" +
                "<item jid='" + stripResource(jid) + "' subscription='remove'/>" +
                "</query></iq>";
    }

    /**
     * Cuts at the first slash: "x@y/r" gives "x@y". A slash at index 0, or none at all, returns
     * the input unchanged; null throws NullPointerException.
     */
    public static String stripResource(String jid) {
        final int pos = jid.indexOf("/");
        return pos > 0 ? jid.substring(0, pos) : jid;
    }

    /**
     * Unlike stripResource it keeps the slash: "x@y/r" gives "/r". Null, a missing slash or one at
     * index 0 yields "Smack".
     */
    public static String getResource(String account) {
        if (account != null) {
            final int pos = account.indexOf("/");
            if (pos > 0) {
                return account.substring(pos);
            }
        }
        return "Smack";
    }

    /**
     * The escaped nick is stored under an exodus prefs element in private XML storage.
     */
    public static String createSetNickIq(String nick) {
        return "<iq type=\"set\" id=\"set_name\"><query xmlns=\"jabber:iq:private\"><exodus xmlns=\"exodus:prefs\"><defaultnick>"
                + StringEscapeUtils.escapeXml(nick) + "</defaultnick>"
                + "</exodus></query></iq>";
    }

    /**
     * Requests the same prefs element that createSetNickIq writes, using the same namespaces.
     */
    public static String createGetNickIq(String nick) {
        return "<iq type=\"get\" id=\"get_name\"><query xmlns=\"jabber:iq:private\"><exodus xmlns=\"exodus:prefs\"/></query></iq>";
    }

    /** Asks for the vCard (XEP-0054) of the given address, e.g. the account's own to refresh it. */
    public static String createVCardGetIq(String jid) {
        return "<iq type='get' id='vcard_get' to='" + StringEscapeUtils.escapeXml(stripResource(jid)) + "'>"
                + "<vCard xmlns='vcard-temp'/></iq>";
    }

    /** A room subject change (XEP-0045). */
    public static String createSubjectMessage(String roomJid, String subject) {
        return "<message to='" + StringEscapeUtils.escapeXml(roomJid) + "' type='groupchat'><subject>"
                + StringEscapeUtils.escapeXml(subject) + "</subject></message>";
    }

    /** Owner configuration form that protects a room with a password (XEP-0045 muc#roomconfig). */
    public static String createRoomPasswordIq(String roomJid, String password) {
        // One submit form both turns password protection on with value 1 and sets the escaped
        // secret, with FORM_TYPE naming the roomconfig form first.
        return "<iq type='set' id='room_password' to='" + StringEscapeUtils.escapeXml(roomJid) + "'>"
                + "<query xmlns='http://jabber.org/protocol/muc#owner'><x xmlns='jabber:x:data' type='submit'>"
                + "<field var='FORM_TYPE'><value>http://jabber.org/protocol/muc#roomconfig</value></field>"
                + "<field var='muc#roomconfig_passwordprotectedroom'><value>1</value></field>"
                + "<field var='muc#roomconfig_roomsecret'><value>" + StringEscapeUtils.escapeXml(password) + "</value></field>"
                + "</x></query></iq>";
    }

    /** Blocks an address (XEP-0191 blocking command). */
    public static String createBlockIq(String jid) {
        return "<iq type='set' id='block1'><block xmlns='urn:xmpp:blocking'><item jid='"
                + StringEscapeUtils.escapeXml(stripResource(jid)) + "'/></block></iq>";
    }
}
