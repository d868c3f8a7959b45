/*
 * Builds the SQL text, selection clauses, ContentValues and ContentProviderOperation objects used
 * to read and write the roster, messages, account and link tables behind SecureChatProvider. A few
 * helpers also run their own roster or message queries and updates through the app's
 * ContentResolver. Most builders put values into the SQL as literals escaped with
 * DatabaseUtils.sqlEscapeString; others bind them as "?" arguments. Several filter builders return
 * fragments that end in " AND ", so the caller must append a further condition. Flag columns are
 * bit sets tested with "&", and a few methods take the account row id from SecureChat.getModel()
 * instead of a parameter.
 */
package com.ixderia.securechat.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import biz.calnovan.CursorUtil;
import biz.calnovan.ValueHolder;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.contact.ContactSummary;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.otr.OtrMessageHandler;
import com.ixderia.securechat.crypto.JidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.StringJoiner;
import java8.util.stream.StreamSupport;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

/**
 * Builds SQL selections, statements and content values for the chat database.
 */
public class ChatSqlBuilder {

    /** Quotes a value as an SQL string literal; null gives 'null' as plain concatenation would. */
    private static String sqlQuote(String value) {
        // String.valueOf turns a null value into the text null before escaping, so every builder
        // that uses this helper always gets a quoted literal with any inner single quotes doubled.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private static String hiddenContactClause(boolean hidden) {
        // true gives "hidden_contact <> 0" and false gives "hidden_contact = 0", so any non-zero
        // stored value counts as hidden, which matches how getHiddenFlags reads the column.
        return "hidden_contact" + (hidden ? " <> " : " = ") + 0;
    }

    private static String hiddenChatClause(boolean hidden) {
        // Produces the same "<> 0" or "= 0" test as hiddenContactClause, but for the hidden_chat
        // column.
        return buildFlagClause("hidden_chat", hidden);
    }

    public static final String latestMessagesQuery(String where, String limit) {
        // The inner query takes the newest rows by descending _id, and the outer query puts them
        // back into ascending order. With limit "3" and matching ids 1 to 10, the inner query
        // returns 10, 9, 8 and the result is 8, 9, 10. Both where and limit are inserted as they
        // are, so the caller must supply valid SQL and a numeric limit.
        String nestedQuery = "( SELECT * FROM messages WHERE ( " + where + " )  ORDER BY _id DESC, message_date DESC LIMIT " + limit
                + " )";
        return "SELECT * FROM  " + nestedQuery + " ORDER BY _id ASC, message_date ASC";
    }

    public static String markMessageFlaggedSql(String jid, String messageId) {
        String sqlEscapeString = DatabaseUtils.sqlEscapeString(jid);
        SecureChat.getInstance();
        // ORs bit 4 into flags for the message with this id in the conversation where jid is
        // either sender or recipient, limited to the current account's row id. Bits already set
        // stay set.
        return "UPDATE messages SET flags= (flags | 4)  WHERE (message_id=" + sqlQuote(messageId) + ") AND ( \tfrom_name = " + sqlEscapeString
                + " OR to_name = " + sqlEscapeString + " ) AND \tuser_id = " + SecureChat.getModel().getAccount().getRowId() + ";";
    }

    public static SaveHistoryMode getHistoryMode(String userId, String jid) {
        Uri uri = SecureChatProvider.rosterUri;
        String[] projection = new String[]{"history_mode"};
        String[] selectionArgs = new String[]{jid, userId};
        // jid and userId are bound arguments, so they are matched literally with no escaping.
        Cursor query = SecureChat.getInstance().getContentResolver().query(uri, projection, "jid = ? AND user_id = ?", selectionArgs, null);
        int mode = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                mode = query.getInt(query.getColumnIndex("history_mode"));
            }
            query.close();
        }
        // A missing row or a null cursor leaves mode at 0, which selects the first SaveHistoryMode
        // constant. The stored number is an ordinal, as setHistoryMode writes it, so it must lie
        // within values() or indexing throws ArrayIndexOutOfBoundsException.
        return SaveHistoryMode.values()[mode];
    }

    /**
     * Returns a two-element array: index 0 is fyeo_time and index 1 is fyeo_ttl, both read from
     * the first matching roster row.
     */
    public static int[] getFyeoTimeAndTtl(String userId, String jid) {
        int time;
        int ttl;
        Uri uri = SecureChatProvider.rosterUri;
        String[] projection = new String[]{"fyeo_time", "fyeo_ttl"};
        String[] selectionArgs = new String[]{jid, userId};
        Cursor query = SecureChat.getInstance().getContentResolver().query(uri, projection, "jid = ? AND user_id = ?", selectionArgs, null);
        if (query != null) {
            if (query.moveToFirst()) {
                time = query.getInt(query.getColumnIndex("fyeo_time"));
                ttl = query.getInt(query.getColumnIndex("fyeo_ttl"));
            } else {
                // A contact with no roster row, or a failed query, gives {0, 0}.
                ttl = 0;
                time = 0;
            }
            query.close();
        } else {
            ttl = 0;
            time = 0;
        }
        return new int[]{time, ttl};
    }

    /**
     * Returns {hiddenContact, hiddenChat}. Any non-zero column value counts as true, and a missing
     * row gives {false, false}.
     */
    public static boolean[] getHiddenFlags(String userId, String jid) {
        int contactValue;
        int chatValue;
        boolean hiddenChat = false;
        Uri uri = SecureChatProvider.rosterUri;
        String[] projection = new String[]{"hidden_contact", "hidden_chat"};
        String[] selectionArgs = {jid, userId};
        Cursor query = SecureChat.getInstance().getContentResolver().query(uri, projection, "jid = ? AND user_id = ?", selectionArgs, null);
        if (query != null) {
            if (query.moveToFirst()) {
                contactValue = query.getInt(query.getColumnIndex("hidden_contact"));
                chatValue = query.getInt(query.getColumnIndex("hidden_chat"));
            } else {
                chatValue = 0;
                contactValue = 0;
            }
            query.close();
        } else {
            chatValue = 0;
            contactValue = 0;
        }
        boolean hiddenContact = contactValue != 0;
        if (chatValue != 0) {
            hiddenChat = true;
        }
        return new boolean[]{hiddenContact, hiddenChat};
    }

    public static String buildUpnUriWhere(String upn, String uri) {
        // Pairs with buildUpnUriValues: this clause finds the row those values describe, matched
        // on both upn and uri.
        return "upn = " + sqlQuote(upn) + " AND uri = " + sqlQuote(uri);
    }

    public static ContentValues buildUpnUriValues(String upn, String uri) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("upn", upn);
        contentValues.put("uri", uri);
        // The date column gets the wall-clock time in milliseconds at the moment the values are
        // built.
        contentValues.put("date", Long.valueOf(System.currentTimeMillis()));
        return contentValues;
    }

    public static int countFyeoTime(Context context, long userId, int value) {
        // Counts this account's roster rows whose fyeo_time differs from value. For example, value
        // 0 counts the contacts whose fyeo_time is not 0.
        return countWithStatusNot(context, userId, "fyeo_time", value);
    }

    private static int countWithStatusNot(Context context, long userId, String column, int value) {
        // The column name is concatenated into the selection, while userId and value are bound as
        // text arguments, which SQLite compares against the numeric column under its usual type
        // affinity rules.
        return countRows(context, SecureChatProvider.rosterUri, "user_id = ? AND " + column + " <> ?", new String[]{String.valueOf(userId), String.valueOf(value)});
    }

    private static int countRows(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The single COUNT(*) column is read by index 0 below, so the projection must keep exactly
        // this one column in first place.
        String[] projection = {"COUNT (*)"};
        Cursor query = context.getContentResolver().query(
            uri,
            projection,
            selection,
            selectionArgs,
            null
        );
        // Gives 0 when the provider returns a null cursor or no row.
        int count = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                count = query.getInt(0);
            }
            query.close();
        }
        return count;
    }

    public static ContentProviderOperation buildRosterContactOperation(Contact contact, Set<String> set, UserAccount userAccount) {
        String selection;
        long rowId = userAccount.getRowId();
        ContentProviderOperation.Builder builder;
        // set holds the jids already stored in the roster. A contact not in it gets an insert that
        // also writes the naming fields, email and the account's default history mode as an
        // ordinal.
        if (!set.contains(contact.getJid())) {
            builder = ContentProviderOperation.newInsert(SecureChatProvider.rosterUri).withValue("default_nickname", contact.getDefaultDisplayName()).withValue("nickname", contact.getDisplayName()).withValue("displayed_name", contact.getSortName()).withValue("ad_name", contact.getAdName()).withValue("history_mode", Integer.valueOf(userAccount.getDefaultHistoryMode().ordinal())).withValue("email", contact.getEmail());
        } else {
            // An existing contact is updated by jid and account. nickname, displayed_name,
            // ad_name, email and history_mode keep their stored values, and default_nickname is
            // replaced only when the new one is non-empty.
            selection = "jid = " + sqlQuote(contact.getJid()) + " AND user_id = " + rowId;
            builder = ContentProviderOperation
                .newUpdate(SecureChatProvider.rosterUri)
                .withSelection(selection, null);
            if (!TextUtils.isEmpty(contact.getDefaultDisplayName())) {
                builder.withValue("default_nickname", contact.getDefaultDisplayName());
            }
        }
        // Rooms always get their display name written as nickname. On the insert path this writes
        // the same value again, and on the update path it is the only way nickname changes.
        if (contact.isRoom()) {
            builder.withValue("nickname", contact.getDisplayName());
        }
        // These values go into both the insert and the update, so identity, presence,
        // subscription, OTR status, flags and the room and favorite markers always follow the
        // Contact object.
        builder.withValue("user_id", rowId)
            .withValue("jid", contact.getJid())
            .withValue("resource", contact.getResource())
            .withValue("name", contact.getUpn())
            .withValue("online_status", contact.getOnlineStatus())
            .withValue("subscribe_status", contact.getSubscribeStatus())
            .withValue("otr_status", contact.getOtrStatus())
            .withValue("flags", contact.getFlags())
            .withValue("favorite", contact.isFavorite())
            .withValue("is_room", contact.isRoom())
            .withValue("isSecureGroup", contact.isNotifiable());
        return builder.build();
    }

    public static ContentProviderOperation buildSubscribeStatusOperation(UserAccount userAccount, String jid, int status) {
        // The jid is escaped as a literal, and the row id is a long, so it goes in as plain
        // digits.
        String selection = "jid = " + sqlQuote(jid) + " AND user_id = " + userAccount.getRowId();
        return ContentProviderOperation.newUpdate(SecureChatProvider.rosterUri).withSelection(selection, null).withValue("subscribe_status", Integer.valueOf(status)).build();
    }

    public static ContentValues buildContactMessageValues(long userId, String contactJid, String messageId) {
        // The user_id, contact_jid and message_id columns are the same ones that
        // buildContactMessageKeyWhere and buildMessageKeyWhere select on, and that
        // readPendingMessages reads back.
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", Long.valueOf(userId));
        contentValues.put("contact_jid", contactJid);
        contentValues.put("message_id", messageId);
        return contentValues;
    }

    public static ContentValues buildContactUpdateValues(Contact contact, long userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname", contact.getDisplayName());
        // An empty default display name leaves the stored default_nickname as it is, while
        // nickname and the other naming fields are always overwritten, even with null.
        if (!TextUtils.isEmpty(contact.getDefaultDisplayName())) {
            contentValues.put("default_nickname", contact.getDefaultDisplayName());
        }
        contentValues.put("displayed_name", contact.getSortName());
        contentValues.put("ad_name", contact.getAdName());
        contentValues.put("email", contact.getEmail());
        contentValues.put("flags", Long.valueOf(contact.getFlags()));
        return contentValues;
    }

    public static ContentValues buildRosterValues(Contact contact, long userId, boolean skipActivity, boolean preserveLastMessage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", Long.valueOf(userId));
        contentValues.put("jid", contact.getJid());
        contentValues.put("resource", contact.getResource());
        contentValues.put("name", contact.getUpn());
        contentValues.put("online_status", Integer.valueOf(contact.getOnlineStatus()));
        contentValues.put("subscribe_status", Integer.valueOf(contact.getSubscribeStatus()));
        contentValues.put("otr_status", Integer.valueOf(contact.getOtrStatus()));
        contentValues.put("flags", Long.valueOf(contact.getFlags()));
        contentValues.put("notification_mute_type", Long.valueOf(contact.getMuteNotificationType()));
        contentValues.put("notification_mute_time", Long.valueOf(contact.getMuteNotificationTime()));
        if (!TextUtils.isEmpty(contact.getDefaultDisplayName())) {
            contentValues.put("default_nickname", contact.getDefaultDisplayName());
        }
        contentValues.put("is_room", Boolean.valueOf(contact.isRoom()));
        contentValues.put("room_inviter", contact.getRoomInviter());
        contentValues.put("isSecureGroup", Boolean.valueOf(contact.isNotifiable()));
        // skipActivity true leaves last_activity_time, last_message_text, last_message_type and
        // unread_count as stored. With skipActivity false and preserveLastMessage true, only
        // unread_count among these is written.
        if (!skipActivity) {
            // A last activity time of 0 is never written, so a contact with no known activity
            // cannot wipe a stored time.
            if (contact.getLastActivityTime() != 0 && !preserveLastMessage) {
                contentValues.put("last_activity_time", Long.valueOf(contact.getLastActivityTime()));
            }
            if (!preserveLastMessage) {
                // The last message text comes from getAlternateName, and its type is stored as the
                // MessageType name, not the ordinal.
                contentValues.put("last_message_text", contact.getAlternateName());
                contentValues.put("last_message_type", contact.getMessageType().name());
            }
            contentValues.put("unread_count", Integer.valueOf(contact.getUnreadCount()));
        }
        return contentValues;
    }

    public static ContentValues buildRosterInsertValues(Contact contact, UserAccount userAccount) {
        long rowId = userAccount.getRowId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", Long.valueOf(rowId));
        contentValues.put("jid", contact.getJid());
        contentValues.put("resource", contact.getResource());
        contentValues.put("name", contact.getUpn());
        contentValues.put("online_status", Integer.valueOf(contact.getOnlineStatus()));
        contentValues.put("subscribe_status", Integer.valueOf(contact.getSubscribeStatus()));
        contentValues.put("otr_status", Integer.valueOf(contact.getOtrStatus()));
        contentValues.put("nickname", contact.getDisplayName());
        if (!TextUtils.isEmpty(contact.getDefaultDisplayName())) {
            contentValues.put("default_nickname", contact.getDefaultDisplayName());
        }
        contentValues.put("displayed_name", contact.getSortName());
        contentValues.put("ad_name", contact.getAdName());
        contentValues.put("email", contact.getEmail());
        contentValues.put("flags", Long.valueOf(contact.getFlags()));
        // New contacts take the account's default history mode, stored as an ordinal so that
        // getHistoryMode can index SaveHistoryMode.values() with it.
        contentValues.put("history_mode", Integer.valueOf(userAccount.getDefaultHistoryMode().ordinal()));
        contentValues.put("is_room", Boolean.valueOf(contact.isRoom()));
        contentValues.put("room_inviter", contact.getRoomInviter());
        // When there is no activity time (0), the column is omitted, so the table's column default
        // applies instead of 0.
        if (contact.getLastActivityTime() != 0) {
            contentValues.put("last_activity_time", Long.valueOf(contact.getLastActivityTime()));
        }
        contentValues.put("unread_count", Integer.valueOf(contact.getUnreadCount()));
        contentValues.put("isSecureGroup", Boolean.valueOf(contact.isNotifiable()));
        return contentValues;
    }

    public static ContentValues buildMessageValues(Message2 message2, long userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_id", message2.getMessageId());
        contentValues.put("from_name", message2.getFrom());
        contentValues.put("to_name", message2.getTo());
        contentValues.put("body", message2.getBody());
        // Dates are stored as epoch milliseconds from Date.getTime, so getDate must not return
        // null.
        contentValues.put("message_date", Long.valueOf(message2.getDate().getTime()));
        contentValues.put("user_id", Long.valueOf(userId));
        contentValues.put("flags", Long.valueOf(message2.getFlags()));
        contentValues.put("for_my_eyes_tick", Integer.valueOf(message2.getForYourEyesTick()));
        contentValues.put("fyeo_ttl", Integer.valueOf(message2.getForYourEyesTtl()));
        contentValues.put("fyeo_trigger_time", Long.valueOf(message2.getFyeoTriggerTime()));
        contentValues.put("ttl_exceeded_time", Long.valueOf(message2.getTtlExceededTime()));
        contentValues.put("fyeo_setting", Integer.valueOf(message2.getForYourEyesSetting()));
        contentValues.put("type", message2.getMessageType().name());

        // File columns are added only for media messages. putFileValues repeats the check against
        // the message type before writing anything.
        if (message2.isMedia()) {
            putFileValues(message2, contentValues);
        }
        return contentValues;
    }

    public static Cursor queryPendingContacts(Context context, long userId, String jid) {
        ContentResolver contentResolver = context.getContentResolver();
        // 105 is the subscribe_status value that buildContactFilterWhere also tests. The caller
        // owns the returned cursor and must close it.
        String selection = "user_id = " + userId + " AND subscribe_status = 105";
        // Without a usable jid, the query returns every matching contact of the account.
        if (JidUtils.isNotBlank(jid)) {
            selection += " AND jid = " + sqlQuote(jid);
        }
        return contentResolver.query(SecureChatProvider.rosterUri, null, selection, null, null);
    }

    public static Contact findContactByJid(Context context, String jid, long userId) {
        Contact contact = null;
        String selection = "jid = " + DatabaseUtils.sqlEscapeString(jid) + " AND user_id = " + userId;
        Cursor query = context.getContentResolver().query(SecureChatProvider.rosterUri, null, selection, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                // Every row is converted and the last one is returned. When there is no row or the
                // cursor is null, the result is null.
                do {
                    contact = Contact.fromCursor(query);
                } while (query.moveToNext());
            }
            query.close();
        }
        return contact;
    }

    public static String buildContactMessageKeyWhere(long userId, String contactJid) {
        return "user_id = " + userId + " AND contact_jid = " + sqlQuote(contactJid);
    }

    public static String buildMessageTypeWhere(long userId, Collection<MessageType> collection, String jid) {
        String selection = "user_id = " + userId + " AND type";

        StringJoiner stringJoiner = new StringJoiner(",", "(", ")");
        // Each MessageType name is escaped and joined into a parenthesised list. For userId 7,
        // types {TEXT, CONTACT} and jid "a@b", the result is "user_id = 7 AND type IN
        // ('TEXT','CONTACT') AND ( from_name = 'a@b' OR to_name = 'a@b' )". An empty collection
        // gives "IN ()", which SQLite accepts and which matches no row.
        StreamSupport.stream(collection).map(MessageType::name).map(DatabaseUtils::sqlEscapeString).forEach(stringJoiner::add);

        selection += " IN " + stringJoiner.toString();

        // A null or empty jid drops the conversation filter, so messages of all contacts of the
        // account match.
        if (!TextUtils.isEmpty(jid)) {
            String sqlEscapeString = DatabaseUtils.sqlEscapeString(jid);
            selection += " AND ( from_name = " + sqlEscapeString + " OR to_name = " + sqlEscapeString + " )";
        }
        return selection;
    }

    public static String buildDateRangeWhere(long userId, Collection<MessageType> collection, String jid, long start, long end) {
        // BETWEEN needs the smaller bound first
        if (start > end) {
            // With start 200 and end 100, the swap gives "BETWEEN 100 AND 200". Both bounds are
            // inclusive.
            long swap = end;
            end = start;
            start = swap;
        }
        String buildMessageTypeWhere = buildMessageTypeWhere(userId, collection, jid);
        return buildMessageTypeWhere + " AND (message_date BETWEEN " + start + " AND " + end + ")";
    }

    public static String buildFileSearchWhere(long userId, Collection<MessageType> collection, String jid, String fileName) {
        String buildMessageTypeWhere = buildMessageTypeWhere(userId, collection, jid);
        // Messages with flag bit 8 set are left out, removed ones (bit 16) too, and so are
        // transfers that have not completed.
        buildMessageTypeWhere += " AND (flags & 8) <> 8";
        buildMessageTypeWhere += " AND (flags & 16) <> 16";
        // The complete status is compared by its enum name() in single quotes, so the stored
        // file_status must hold exactly that name, as putFileValues writes it.
        buildMessageTypeWhere += " AND file_status = '" + FileTransfer.Status.complete.name() + "'";

        // The file name is trimmed, its LIKE wildcards are escaped with a backslash by
        // JidUtils.escapeLikePattern, and it is wrapped in % for a substring match.
        // countMatchingMessages passes null here to skip the name filter.
        if (!JidUtils.isBlank(fileName)) {
            buildMessageTypeWhere += " AND file_name LIKE " + DatabaseUtils.sqlEscapeString("%" + JidUtils.escapeLikePattern(fileName.trim()) + "%") + " ESCAPE '\\'";
        }
        return buildMessageTypeWhere;
    }

    public static String buildRosterFilterWhere(long userId, boolean favoritesOnly) {
        // Columns are qualified with "roster." so the clause can be used in queries that join
        // roster with other tables. Rows with flag bit 2 are left out.
        String where = "(roster.flags & 2) == 0 AND roster.user_id == " + userId;
        if (favoritesOnly) {
            where += " AND favorite == 1 ";
        }
        return where;
    }

    public static String buildConversationWhere(UserAccount userAccount, String jid) {
        // Outgoing TEXT messages without flag bit 4.
        String textWhere = "((flags & 4) == 0 " +
                "  AND " +
                "type" + " = '" + MessageType.TEXT.name() + "')";

        String contactWhere = "((flags & 4) == 0 " +
                "  AND " +
                "type" + " = '" + MessageType.CONTACT.name() + "')";

        // Non-TEXT messages whose file is not complete, whose size is below 1048576 (1024 × 1024)
        // and whose resend attempt count is below 5.
        String fileWhere = "(file_status != '" + FileTransfer.Status.complete.name() + "' AND " +
                "type" + " != '" + MessageType.TEXT.name() + "' AND " +
                "file_size < 1048576 AND " +
                "file_resend_attempt < 5)";

        // The three alternatives are grouped in parentheses before the direction test, so only
        // messages sent from this account to jid can match.
        return "user_id = " + userAccount.getRowId() + " AND " + "( " +
                textWhere + " OR " + fileWhere + " OR " + contactWhere + ")" +
                "  AND from_name = " + sqlQuote(userAccount.getJid()) + " AND to_name = " + sqlQuote(jid);
    }

    public static String buildFileTransferWhere(String jid, UserAccount userAccount) {
        String outgoing = "(from_name = " + sqlQuote(userAccount.getJid()) + "  AND to_name = " + sqlQuote(jid) + ")";
        String incoming = "(to_name = " + sqlQuote(userAccount.getJid()) + "  AND from_name = " +
                sqlQuote(jid) + ")";
        // LIKE without wildcards compares ASCII text without regard to letter case in SQLite, so
        // each status matches whatever casing the enum's toString gives. A finished transfer
        // qualifies only if flag bit 1 is set or it was sent by this account.
        String finishedWhere = " ( file_status LIKE '" + FileTransfer.Status.cancelled + "'  OR file_status LIKE '" + FileTransfer.Status.refused + "'  OR " +
                "file_status LIKE '" + FileTransfer.Status.error + "'  OR file_status LIKE '" + FileTransfer.Status.complete + "' )  AND " + "( ("
                + "flags & 1) != 0  OR " + outgoing + ") ";
        // AND binds tighter than OR in SQL, so the middle part reads as (no file name AND bit 1
        // set) OR finished. Every match also needs flag bit 2 and a message in either direction
        // between the account and jid.
        return "user_id = " + userAccount.getRowId() + " AND (flags & 2) != 0  AND " +
                "( file_name IS NULL  AND  (flags & 1) != 0  OR " + finishedWhere + ")  AND (" + outgoing + " OR " + incoming + ")";
    }

    /**
     * The result always ends in " AND ", so the caller must append a further condition. hiddenOnly
     * ignores search, favoritesOnly and onlineOrUnread and keeps only hidden contacts. Otherwise
     * the search clause comes first, then optionally favorite = 1, then not hidden.
     */
    public static String buildContactFilterWhere(String search, boolean onlineOrUnread, boolean hiddenOnly, boolean favoritesOnly) {
        String clause;
        if (hiddenOnly) {
            clause = hiddenContactClause(true) + " AND ";
        } else {
            if (favoritesOnly) {
                clause = buildSearchWhere(search) + "favorite = 1" + " AND " + hiddenContactClause(false) + " AND ";
            } else {
                clause = buildSearchWhere(search) + hiddenContactClause(false) + " AND ";
            }
            if (onlineOrUnread) {
                // Keeps contacts whose online_status is not 205 (the value
                // buildOfflineStatusValues writes), or that have unread messages, or whose
                // subscribe_status is not 105.
                clause = clause + "( online_status <> 205 OR unread_count > 0 OR subscribe_status <> 105 ) AND ";
            }
        }
        return clause;
    }

    public static List<Message2> queryMessagesForJids(Context context, Collection<String> collection, boolean isIncoming) {
        ContentResolver contentResolver = context.getContentResolver();
        StringJoiner j = new StringJoiner(",", "(", ")");
        StreamSupport.stream(collection).map(DatabaseUtils::sqlEscapeString).forEach(j::add);
        String jids = j.toString();
        String selection;
        if (isIncoming) {
            // isIncoming true keeps messages that involve any listed jid as sender or recipient.
            // false keeps messages that involve none of them. With an empty collection, "IN ()"
            // matches nothing and "NOT IN ()" matches every row.
            selection = "(from_name IN " + jids + " OR to_name IN " + jids + ")";
        } else {
            selection = "(from_name NOT IN " + jids + " AND to_name NOT IN " + jids + ")";
        }
        // TEXT and CONTACT messages are left out in both cases, and their type names are bound as
        // arguments.
        selection += " AND type != ? " + " AND type != ? ";
        String[] selectionArgs = {MessageType.TEXT.name(), MessageType.CONTACT.name()};
        Cursor query = contentResolver.query(SecureChatProvider.messagesUri, null, selection, selectionArgs, null);
        return Message2.listFromCursor(query);
    }

    private static void putFileValues(Message2 message, ContentValues contentValues) {
        // Non-media types add nothing, so callers such as buildMessageBodyValues can call this for
        // every message.
        if (!message.getMessageType().isMedia()) {
            return;
        }
        contentValues.put("file_name", message.getAttachment().getName());
        contentValues.put("file_mime", message.getAttachment().getMime());
        contentValues.put("file_size", Long.valueOf(message.getAttachment().getSize()));
        // Booleans are stored as 1 or 0 integers in the file_inbox, file_is_playing and
        // file_is_encrypting columns.
        contentValues.put("file_inbox", Integer.valueOf(message.getAttachment().isInbox() ? 1 : 0));
        contentValues.put("file_status", message.getAttachment().getStatus().name());
        contentValues.put("file_download_progress", Double.valueOf(message.getAttachment().getLoadProgress()));
        contentValues.put("file_is_playing", Integer.valueOf(message.getAttachment().isPlaying() ? 1 : 0));
        contentValues.put("file_player_progress", Long.valueOf(message.getAttachment().getPlayerProgress()));
        contentValues.put("file_is_encrypting", Integer.valueOf(message.getAttachment().isEncrypting() ? 1 : 0));
        contentValues.put("file_resend_attempt", Integer.valueOf(message.getAttachment().getResendAttempt()));
        // An empty path is not written, so an update keeps the path already stored in the row.
        if (!TextUtils.isEmpty(message.getAttachment().getPath())) {
            contentValues.put("file_path", message.getAttachment().getPath());
        }
    }

    public static void setHistoryMode(String userId, String jid, SaveHistoryMode saveHistoryMode) {
        Uri uri = SecureChatProvider.rosterUri;
        String[] whereArgs = new String[]{jid, userId};
        ContentValues contentValues = new ContentValues();
        // The mode is stored as an ordinal, so reordering the SaveHistoryMode constants would
        // change the meaning of rows already stored.
        contentValues.put("history_mode", Integer.valueOf(saveHistoryMode.ordinal()));
        SecureChat.getInstance().getContentResolver().update(uri, contentValues, "jid = ? AND user_id = ?", whereArgs);
    }

    public static void setFyeoTime(String userId, String jid, Integer value) {
        // The Integer is unboxed, so a null value throws NullPointerException before any update
        // runs.
        updateLongField("fyeo_time", userId, jid, (long) value);
    }

    /**
     * Shared by the fyeo and hidden setters. The column name goes in as the ContentValues key, and
     * the row is matched by bound jid and userId. When no row matches, nothing is changed.
     */
    private static void updateLongField(String column, String userId, String jid, long value) {
        Uri rosterUri = SecureChatProvider.rosterUri;
        String[] whereArgs = new String[]{jid, userId};
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, Long.valueOf(value));

        SecureChat.getInstance().getContentResolver().update(
            rosterUri,
            contentValues,
            "jid = ? AND user_id = ?",
            whereArgs
        );
    }

    public static int countFyeoTtl(Context context, long userId, int value) {
        // Same count as countFyeoTime, applied to fyeo_ttl: the account's roster rows whose value
        // differs from value.
        return countWithStatusNot(context, userId, "fyeo_ttl", value);
    }

    public static ContentProviderOperation buildRosterUpdateOperation(Contact contact, UserAccount userAccount) {
        long rowId = userAccount.getRowId();
        String selection = "jid = " + sqlQuote(contact.getJid()) + " AND user_id = " + rowId;
        // Unlike buildRosterContactOperation, this always overwrites displayed_name and nickname
        // and writes favorite as 1 or 0. It leaves name, default_nickname, email and isSecureGroup
        // as stored.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(SecureChatProvider.rosterUri)
                .withSelection(selection, null)
                .withValue("user_id", Long.valueOf(rowId))
                .withValue("jid", contact.getJid())
                .withValue("resource", contact.getResource())
                .withValue("displayed_name", contact.getSortName())
                .withValue("online_status", contact.getOnlineStatus())
                .withValue("subscribe_status", contact.getSubscribeStatus())
                .withValue("otr_status", contact.getOtrStatus())
                .withValue("flags", contact.getFlags())
                .withValue("favorite", contact.isFavorite() ? 1 : 0)
                .withValue("is_room", contact.isRoom());

        builder = builder.withValue("nickname", contact.getDisplayName());

        return builder.build();
    }

    /**
     * Holds the same columns as buildMessageValues without the file columns, so an update built
     * from it leaves the attachment data of the row as it is.
     */
    public static ContentValues buildMessageUpdateValues(Message2 message2, long userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_id", message2.getMessageId());
        contentValues.put("from_name", message2.getFrom());
        contentValues.put("to_name", message2.getTo());
        contentValues.put("body", message2.getBody());
        contentValues.put("message_date", Long.valueOf(message2.getDate().getTime()));
        contentValues.put("user_id", Long.valueOf(userId));
        contentValues.put("flags", Long.valueOf(message2.getFlags()));
        contentValues.put("for_my_eyes_tick", Integer.valueOf(message2.getForYourEyesTick()));
        contentValues.put("fyeo_ttl", Integer.valueOf(message2.getForYourEyesTtl()));
        contentValues.put("fyeo_trigger_time", Long.valueOf(message2.getFyeoTriggerTime()));
        contentValues.put("ttl_exceeded_time", Long.valueOf(message2.getTtlExceededTime()));
        contentValues.put("fyeo_setting", Integer.valueOf(message2.getForYourEyesSetting()));
        contentValues.put("type", message2.getMessageType().name());
        return contentValues;
    }

    public static Message2 findMessageById(Context context, long userId, String messageId) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = "user_id = ?  AND message_id = ? ";
        // messageId is bound, so ids that contain quotes need no escaping.
        String[] whereArgs = new String[]{String.valueOf(userId), messageId};
        Cursor query = contentResolver.query(SecureChatProvider.messagesUri, null, where, whereArgs, null);
        ValueHolder valueHolder = new ValueHolder<>();
        // The holder is set from each row that CursorUtil.forEachRow hands to the callback, and
        // whatever it holds afterwards is returned.
        CursorUtil.forEachRow(query, () -> valueHolder.set(Message2.fromCursor(query)));
        return (Message2) valueHolder.get();
    }

    public static String buildMessageKeyWhere(long userId, String contactJid, String messageId) {
        // Selects one link row written by buildContactMessageValues, identified by account,
        // contact and message id.
        return "user_id = " + userId + " AND contact_jid" +
                " = " + sqlQuote(contactJid) + " AND message_id = " + sqlQuote(messageId);
    }

    public static String buildGroupInviteWhere(UserAccount userAccount, String jid) {
        // Matches only group chat invites sent from this account to jid. buildChatWhere excludes
        // exactly this type.
        return "user_id = " + userAccount.getRowId() + " AND from_name = " + sqlQuote(userAccount.getJid()) + " AND to_name = " + sqlQuote(jid) + " AND " + "type" + " = '" + MessageType.GROUP_CHAT_INVITE.name() + "'";
    }

    public static String buildChatWhere(UserAccount userAccount, String jid, String extraWhere) {
        // Both directions are compared on the escaped jid and the account's own jid, so a chat
        // includes messages sent and received.
        String incoming = "(" + "from_name" + " = " + sqlQuote(jid) + " and " + "to_name" + " = " + sqlQuote(userAccount.getJid()) + ")";
        String outgoing = "(" + "from_name" + " = " + sqlQuote(userAccount.getJid()) + " and " + "to_name" + " = " + sqlQuote(jid) + ")";
        // extraWhere is appended after AND without parentheses, so a caller passing an OR
        // expression must wrap it in parentheses itself, or the precedence would widen the match.
        String where = "user_id = " + userAccount.getRowId() + " AND " + "(" + incoming + " OR " + outgoing + ") " + " AND " + "type" + " != '" + MessageType.GROUP_CHAT_INVITE.name() + "'" + (extraWhere != null ? " AND " + extraWhere : "");
        return where;
    }

    public static void setFyeoTtl(String userId, String jid, Integer value) {
        // Same as setFyeoTime: the Integer is unboxed, so null throws before the update.
        updateLongField("fyeo_ttl", userId, jid, (long) value);
    }

    public static void setHiddenContact(String userId, String jid, boolean hidden) {
        // The flag is stored as 1 or 0. getHiddenFlags and hiddenContactClause treat any non-zero
        // value as hidden.
        updateLongField("hidden_contact", userId, jid, hidden ? 1 : 0);
    }

    private static String buildFlagClause(String column, boolean set) {
        return column + (set ? " <> " : " = ") + 0;
    }

    public static final String pragmaRekeySql(String key) {
        // The key goes through sqlQuote, so embedded single quotes are doubled inside the literal.
        return "PRAGMA rekey = " + sqlQuote(key);
    }

    public static final String tableExistsQuery(String tableName) {
        // The query returns one row when a table of that name exists in sqlite_master and no rows
        // otherwise.
        return "SELECT DISTINCT tbl_name  FROM sqlite_master  WHERE tbl_name = " + sqlQuote(tableName);
    }

    public static final String beginTransactionSql() {
        // IMMEDIATE takes SQLite's write lock when the transaction begins, so a later write in the
        // same transaction does not fail on a lock upgrade.
        return "BEGIN IMMEDIATE TRANSACTION;";
    }

    /** Total file size per contact over sent and received messages. */
    public static String contactFileSizeSummarySql() {
        // UNION ALL keeps every pairing, so a message whose sender and recipient both have roster
        // rows adds its size to both contacts. The roster join has no user_id filter, and SUM
        // skips null file_size values.
        return " SELECT displayed_name , jid ,  SUM(file_size) AS aux_size FROM (  SELECT jid , displayed_name , file_size FROM roster , messages WHERE roster.jid = messages.from_name UNION ALL  SELECT jid , displayed_name , file_size FROM roster , messages WHERE roster.jid = messages.to_name )  GROUP BY jid ORDER BY displayed_name;";
    }

    public static String markedMessagesWhere() {
        // Selects messages with flag bit 8 set for the current account, the same bit that
        // buildFileSearchWhere leaves out.
        return "( flags & 8 ) = 8 AND user_id = " + SecureChat.getModel().getAccount().getRowId();
    }

    public static ContentValues buildOfflineStatusValues() {
        ContentValues contentValues = new ContentValues();
        // otr_status -1 and online_status 205 are written together. 205 is the online_status that
        // buildContactFilterWhere's online filter excludes.
        contentValues.put("otr_status", Integer.valueOf(-1));
        contentValues.put("online_status", Integer.valueOf(205));
        return contentValues;
    }

    public static final String deleteMessageSql(String messageId) {
        // Only message_id is matched, so rows with that id are deleted for every account.
        return "DELETE FROM messages WHERE message_id = " + sqlQuote(messageId);
    }

    public static ContentValues buildAccountValues(UserAccount userAccount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("login", userAccount.getLogin());
        contentValues.put("resource", userAccount.getResource());
        contentValues.put("uflags", Long.valueOf(userAccount.getFlags()));
        contentValues.put("idletime", Integer.valueOf(userAccount.getIdleIndex()));
        contentValues.put("fyeo_time", Integer.valueOf(userAccount.getFyeoTimeIndex()));
        contentValues.put("fyeo_ttl", Integer.valueOf(userAccount.getFyeoTtlIndex()));
        // Both history modes are stored here by enum name, while the roster's history_mode column
        // holds ordinals.
        contentValues.put("global_history_mode", userAccount.getGlobalHistoryMode().name());
        contentValues.put("default_history_mode", userAccount.getDefaultHistoryMode().name());
        contentValues.put("domain", userAccount.getDomain());
        contentValues.put("port", Integer.valueOf(userAccount.getPort()));
        contentValues.put("led_light_chat", Integer.valueOf(userAccount.getLedLightChat()));
        contentValues.put("led_light_ptt", Integer.valueOf(userAccount.getLedLightPtt()));
        contentValues.put("notification_mute_type", Long.valueOf(userAccount.getMuteType()));
        contentValues.put("notification_mute_time", Long.valueOf(userAccount.getMuteTime()));
        // The nickname, ad name and wipe password are written only when present, so an update
        // keeps the values already stored.
        if (userAccount.getNickname() != null) {
            contentValues.put("nickname", userAccount.getNickname());
        }
        if (userAccount.getAdNameEncoded() != null) {
            contentValues.put("ad_name", userAccount.getAdNameEncoded());
        }
        if (!TextUtils.isEmpty(userAccount.getWipePassword())) {
            contentValues.put("wipe_password", userAccount.getWipePassword());
        }
        // An account without a PIN stores 0 as its PIN hash.
        contentValues.put("pin_1_hash", Integer.valueOf(userAccount.hasPin() ? userAccount.getPin().getHash() : 0));
        return contentValues;
    }

    /**
     * Builds partial Message2 objects that carry only the message id and, as recipient, the
     * contact_jid of each row. This method closes the cursor, so the caller must not use it
     * afterwards.
     */
    public static List<Message2> readPendingMessages(Cursor cursor) {
        List<Message2> arrayList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Message2 message = new Message2();
                    message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                    message.setTo(cursor.getString(cursor.getColumnIndex("contact_jid")));
                    arrayList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return arrayList;
    }

    public static ContentValues buildContactRoomValues(String contactJid, String roomJid, String affiliation) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("contact_jid", contactJid);
        contentValues.put("room_jid", roomJid);
        contentValues.put("contact_affiliation", affiliation);
        return contentValues;
    }

    public static List<String> listJidsForUser(Context context, long userId) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {"jid"};
        String where = "user_id =? ";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        // userId is bound as text. A null cursor or no rows gives an empty list, never null.
        Cursor query = contentResolver.query(SecureChatProvider.rosterUri, projection, where, whereArgs, null);
        List<String> arrayList = new ArrayList<>();
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    arrayList.add(query.getString(query.getColumnIndex("jid")));
                } while (query.moveToNext());
            }
            query.close();
        }
        return arrayList;
    }

    public static String markTextMessagesReadSql(String jid) {
        String sqlEscapeString = DatabaseUtils.sqlEscapeString(jid);
        SecureChat.getInstance();
        long rowId = SecureChat.getModel().getAccount().getRowId();
        // Sets bit 1 on TEXT and CONTACT messages of this conversation in the current account
        // where the bit is still clear. Those rows then drop out of countMessageTypes, which
        // requires bit 1 to be clear.
        return "UPDATE messages SET flags= (flags | 1)  WHERE (flags & 1) = 0   AND (type = '" + MessageType.TEXT.name()
                + "' OR type = '" + MessageType.CONTACT.name() + "' ) AND ( \tfrom_name = " + sqlEscapeString
                + " OR to_name = " + sqlEscapeString + " ) AND \tuser_id = " + rowId + ";";
    }

    public static String buildRecentDatesQuery(String where) {
        // Days are computed from UTC calendar dates, after dividing millisecond times by 1000 for
        // 'unixepoch'. Rows qualify when the activity is at most 14 days before today.
        // aux_day_of_week is 0 for Sunday through 6 for Saturday. aux_date_caption is 0 for today,
        // 1 for 8 to 14 days ago and 2 otherwise. For example, 3 days ago gives caption 2 with its
        // date, and 10 days ago gives caption 1 with aux_last_date 0.
        String select = " SELECT _id , last_activity_time , strftime('%w', date(last_activity_time / 1000, 'unixepoch') ) AS aux_day_of_week ,  CASE WHEN  julianday(date('now'))  -  julianday( date(last_activity_time / 1000, 'unixepoch') )  > 7.0  AND  julianday(date('now'))  -  julianday( date(last_activity_time / 1000, 'unixepoch') )  <= 14 THEN 0\tELSE   date(last_activity_time / 1000, 'unixepoch')  END AS aux_last_date ,  CASE WHEN  julianday(date('now'))  -  julianday( date(last_activity_time / 1000, 'unixepoch') )  = 0.0 THEN 0\tWHEN  julianday(date('now'))  -  julianday( date(last_activity_time / 1000, 'unixepoch') )  > 7.0  AND  julianday(date('now'))  -  julianday( date(last_activity_time / 1000, 'unixepoch') )  <= 14 THEN 1\tELSE 2 END AS aux_date_caption FROM roster WHERE  julianday(date('now'))  -  julianday( date(last_activity_time / 1000, 'unixepoch') )  <= 14 ";
        // An extra condition is ANDed onto the inner WHERE, so it filters roster rows before
        // grouping.
        if (!TextUtils.isEmpty(where)) {
            select = select + " AND " + where;
        }
        // Grouping on aux_last_date merges all rows from 8 to 14 days ago into one group with
        // value 0. SQLite sorts text above integers, so in descending order the date strings come
        // first, newest first, and the 0 group comes last.
        return " SELECT _id , aux_last_date , aux_day_of_week , aux_date_caption FROM ( " + select
                + ") AS X  GROUP BY aux_last_date ORDER BY aux_last_date DESC ;";
    }

    public static String buildSearchWhere(String search) {
        // search must not be null because it is trimmed. Its LIKE wildcards are escaped with a
        // backslash, and it is wrapped in % for substring matching on displayed_name and
        // search_nickname.
        String pattern = DatabaseUtils.sqlEscapeString("%" + JidUtils.escapeLikePattern(search.trim()) + "%");
        // The jid test uses JidUtils.normalizeJid on the untrimmed search with no LIKE escaping.
        // The fragment ends in " AND ", ready for the caller's next condition.
        return "( displayed_name LIKE " + pattern + " ESCAPE '\\' OR search_nickname LIKE " + pattern + " ESCAPE '\\' OR jid LIKE "
                + DatabaseUtils.sqlEscapeString("%" + JidUtils.normalizeJid(search) + "%") + " )  AND ";
    }

    public static int countMatchingMessages(Context context, long accountId, String jid) {
        // Counts completed media file messages of the account and jid under buildFileSearchWhere's
        // flag rules, with no file name filter.
        String selection = buildFileSearchWhere(accountId, MessageType.mediaTypes(), jid, null);
        return countRows(context, SecureChatProvider.messagesUri, selection, null);
    }

    public static ContentProviderOperation buildMessageUpdateOperation(UserAccount account, Message2 message) {
        ContentProviderOperation operation = null;
        // Returns null when OtrMessageHandler recognises the body as an OTR message, so callers
        // must check the result before adding it to a batch.
        if (!OtrMessageHandler.isOtrMessage(message.getBody())) {
            ContentValues values = buildMessageBodyValues(message);
            String selection = "message_id = ? AND user_id = ? ";
            String[] selectionArgs = new String[]{message.getMessageId(), String.valueOf(account.getRowId())};
            operation = ContentProviderOperation
                    .newUpdate(SecureChatProvider.messagesUri)
                    .withSelection(selection, selectionArgs)
                    .withValues(values)
                    .build();
        }
        return operation;
    }

    public static String buildHiddenFilterWhere(String search, boolean hiddenOnly) {
        // hiddenOnly keeps rows where either hidden flag is set and ignores search. Otherwise it
        // applies the search and requires both flags clear. Either way the result ends in " AND ".
        return hiddenOnly ? "(" + hiddenChatClause(true) + " OR " + hiddenContactClause(true) + " ) AND " :
                buildSearchWhere(search) + hiddenContactClause(false) + " AND " + hiddenChatClause(false) + " AND ";
    }

    public static void setHiddenChat(String userId, String jid, boolean value) {
        updateLongField("hidden_chat", userId, jid, value ? 1 : 0);
    }

    public static void updateDisplayedName(UserAccount account, String jid, String displayedName) {
        String selection = "jid = " + sqlQuote(jid) + " AND user_id = " + account.getRowId();
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(SecureChatProvider.rosterUri)
                .withSelection(selection, null)
                .withValue("displayed_name", displayedName);
        // The single operation is sent as a one-item batch through the model's applyOperations
        // rather than a direct ContentResolver update.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(builder.build());
        SecureChat.getModel().applyOperations(operations);
    }

    public static String userRosterWhere(long userId) {
        // The same roster filter as buildRosterFilterWhere, without limiting to favorites.
        return buildRosterFilterWhere(userId, false);
    }

    public static ContentValues buildMessageBodyValues(Message2 message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("body", message.getBody());
        // For a removed message the localized placeholder replaces the body, since a second put on
        // the same key overwrites the first.
        if (message.isRemoved()) {
            contentValues.put("body", SecureChat.getInstance().getString(R.string.CHAT_MESSAGE_REMOVED));
        }
        // No message_id, date, sender or type is written, so the row keeps its identity, and only
        // body, file state, fyeo fields and flags change.
        putFileValues(message, contentValues);
        contentValues.put("for_my_eyes_tick", Integer.valueOf(message.getForYourEyesTick()));
        contentValues.put("fyeo_ttl", Integer.valueOf(message.getForYourEyesTtl()));
        contentValues.put("fyeo_setting", Integer.valueOf(message.getForYourEyesSetting()));
        contentValues.put("flags", Long.valueOf(message.getFlags()));
        contentValues.put("fyeo_trigger_time", Long.valueOf(message.getFyeoTriggerTime()));
        contentValues.put("ttl_exceeded_time", Long.valueOf(message.getTtlExceededTime()));
        return contentValues;
    }

    public static ContentProviderOperation buildDeleteMessageOperation(Message2 message) {
        // Like deleteMessageSql, this matches only the message id, with no account filter.
        String selection = "message_id = " + sqlQuote(message.getMessageId());
        return ContentProviderOperation
                .newDelete(SecureChatProvider.messagesUri)
                .withSelection(selection, null)
                .build();
    }

    public static List<ContactSummary> listRecentChats(Context context) {
        ArrayList<ContactSummary> summaries = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(SecureChatProvider.auxSizeUri, null, null, null, null);
        // One ContactSummary is built for each row that auxSizeUri returns, in the provider's
        // order.
        CursorUtil.forEachRow(query, () -> summaries.add(ContactSummary.fromCursor(query)));
        return summaries;
    }

    public static Map<String, Integer> countMessageTypes(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"type"};
        // Only rows with flag bits 1 and 16 both clear are counted, across all accounts, since
        // there is no user_id filter.
        String selection = "( flags & 1 ) = 0 AND ( flags & 16 ) = 0";
        Cursor query = contentResolver.query(SecureChatProvider.messagesUri, projection, selection, null, null);
        Map<String, Integer> typeCount = new HashMap<>();
        if (query != null) {
            // The column index is looked up once before the loop, because the projection has only
            // this column.
            int typeIndex = query.getColumnIndex("type");
            if (query.moveToFirst()) {
                do {
                    String type = query.getString(typeIndex);
                    Integer currentCount = typeCount.get(type);
                    // The first sighting of a type stores 1, and later ones add 1. For rows TEXT,
                    // TEXT, CONTACT the map is {TEXT=2, CONTACT=1}. A null cursor gives an empty
                    // map.
                    typeCount.put(type, currentCount != null ? currentCount + 1 : 1);
                } while (query.moveToNext());
            }
            query.close();
        }
        return typeCount;
    }

}
