/*
 * Implements MessageStore over the app's content provider, reached through the ContentResolver of
 * the application context. Most methods run query, insert, update or delete against the provider's
 * message, roster, room-occupant, user and pending-message URIs. Others use ContentResolver.call
 * to run raw SQL, init or rekey in the provider. ChatSqlBuilder builds most row values and
 * selections, and some where clauses put the account row id straight into the text. Several
 * methods chain others: updateContact, updateBody and updateNames try an update and insert only
 * when no row changed, and deleteMessages deletes by date range and then blanks the roster's
 * last-message fields.
 */
package com.ixderia.securechat.connection;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import biz.calnovan.FileUtil;
import biz.calnovan.Logger;
import biz.calnovan.RxSubscriptions.CursorObservable;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.DatabaseHelper;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.muc.model.OccupantModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java8.util.Optional;
import java8.util.StringJoiner;


import rx.Observable;

/**
 * Keeps no state of its own; the context comes from getContext on each call, and subclasses can
 * override getContext and log.
 */
public class ProviderChatStore implements MessageStore {

    /**
     * Used only by the row-id log line in resetConversation.
     */
    private static final String TAG = ProviderChatStore.class.getSimpleName();

    /**
     * Deletes the message's attachment file, then deletes its row by id through the provider's
     * exec-SQL call, then notifies observers of messagesUri. The attachment path comes from the
     * passed object, not from the stored row.
     */
    @Override
    public void saveMessage(Message2 message) {
        log();

        String messageId = message.getMessageId();
        deleteAttachments(message);

        String sql = ChatSqlBuilder.deleteMessageSql(messageId);
        getContentResolver().call(SecureChatProvider.CONTENT_URI,
                "com.ixderia.securechat.SecureChatProvider.METHOD_EXEC_SQL", sql, null);

        // ContentResolver.call does not notify observers by itself, so without this, cursors on
        // messagesUri would not reload after the delete.
        getContentResolver().notifyChange(SecureChatProvider.messagesUri, null);
    }

    /**
     * The store's key is the sign-in hash (DatabaseHelper.openEncrypted), which each sign-in opens it with; the
     * security lock is no part of it, so a new lock leaves the store keyed and open as it is.
     */
    @Override
    public boolean rekey(String password) {
        return true;
    }

    /**
     * Packs jid and password with rekeyBundle, sends them to the provider's rekey method, and
     * returns what readResult reads from the reply bundle.
     */
    @Override
    public boolean hasConversation(String jid, String password) {

        log();

        Bundle bundle = SecureChatProvider.rekeyBundle(jid, password);

        Uri uri = SecureChatProvider.CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Bundle result = contentResolver.call(uri, "com.ixderia.securechat.SecureChatProvider.METHOD_REKEY", null,
                bundle);

        return SecureChatProvider.readResult(result);
    }

    /**
     * Deletes the occupant row that matches both contact_jid and room_jid. String.valueOf binds a
     * null argument as the text "null" instead of throwing.
     */
    @Override
    public void updateStatus(String userJid, String mucRoom) {
        String where = "contact_jid = ? AND room_jid = ?";
        String[] whereArgs = {String.valueOf(userJid), String.valueOf(mucRoom)};
        getContentResolver().delete(SecureChatProvider.roomOccupantsUri, where, whereArgs);
    }

    /**
     * Runs the SQL from markMessageFlaggedSql through the exec-SQL call, then sends the same
     * explicit notification as saveMessage.
     */
    @Override
    public void updateName(String jid, String mySecureChatId) {
        log();

        String sql = ChatSqlBuilder.markMessageFlaggedSql(jid, mySecureChatId);
        getContentResolver().call(SecureChatProvider.CONTENT_URI,
                "com.ixderia.securechat.SecureChatProvider.METHOD_EXEC_SQL", sql, null);

        getContentResolver().notifyChange(SecureChatProvider.messagesUri, null);
    }

    /**
     * Changes only search_nickname on the roster row for this jid and account, and never inserts.
     * Returns the number of rows updated, or 0 when c is null or no row matches.
     */
    @Override
    public int insertContact(UserAccount user, Contact c) {

        log();

        if (c == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("search_nickname", c.getSearchDisplayName());
        return getContentResolver().update(SecureChatProvider.rosterUri, values,
                "jid = ? AND user_id = " + user.getRowId(), new String[]{String.valueOf(c.getJid())});
    }

    /**
     * Same as insertContactFlags with isHiddenChat false; updateContact uses its zero result to
     * decide when to insert.
     */
    @Override
    public int insertContactFlagged(UserAccount user, Contact contact, boolean favorite) {
        return insertContactFlags(user, contact, favorite, false);
    }

    /**
     * Returns 0 without touching the provider when contact is null; otherwise returns the number
     * of roster rows updated with buildRosterValues.
     */
    @Override
    public int insertContactFlags(UserAccount user, Contact contact, boolean favorite, boolean isHiddenChat) {

        log();

        return contact == null ? 0 : getContentResolver().update(SecureChatProvider.rosterUri,
                ChatSqlBuilder.buildRosterValues(contact, user.getRowId(), favorite, isHiddenChat),
                "jid = ? AND user_id = " + user.getRowId(), new String[]{String.valueOf(contact.getJid())});
    }

    @Override
    public Set<String> getMemberJids(UserAccount user, int... subscribeStatus) {

        String where = "user_id = '" + user.getRowId() + "'";

        // A null or empty status list leaves out the filter, so every roster jid of the account is
        // returned.
        if (subscribeStatus != null && subscribeStatus.length > 0) {

            // For statuses 1 and 3, the joiner gives " ( 1 , 3 ) ", and the clause becomes " AND
            // subscribe_status IN  ( 1 , 3 ) ".
            StringJoiner parts = new StringJoiner(" , ", " ( ", " ) ");
            for (int status : subscribeStatus) {
                parts.add(String.valueOf(status));
            }

            where += " AND subscribe_status IN " + parts;
        }

        return queryJids(where);
    }

    @Override
    public void markRead(long userId, String jid, boolean isRead) {
        // Stores isRead in the roster's favorite column through setFlag, as 1 or 0.
        setFlag(userId, jid, "favorite", isRead);
    }

    @Override
    public void setTimestamp(String jid, long convoTimestamp) {

        // Takes the account from the app model instead of a parameter, so a current account must
        // be set before this is called.
        final UserAccount account = SecureChat.getModel().getCurrentRoom();

        ContentValues values = new ContentValues();
        values.put("is_seen", 1);

        // Marks every message to jid for that account as seen when its message_date is at or
        // before convoTimestamp. For example, a timestamp of 1000 covers a row dated 1000 but not
        // one dated 1001.
        String where = "to_name = ? AND user_id = ?" +
                " AND message_date <= " + convoTimestamp;
        String[] whereArgs = {String.valueOf(jid), String.valueOf(account.getRowId())};

        getContentResolver().update(SecureChatProvider.messagesUri, values, where, whereArgs);
    }

    /**
     * Returns true when at least one message row of the account has message_id equal to jid. When
     * replace is false, jid is also appended as a path segment of messagesUri.
     */
    @Override
    public boolean setMuted(UserAccount user, String jid, boolean replace) {

        log();

        boolean muted = false;
        String where = "user_id = " + user.getRowId()
                + " AND message_id = ?";
        String[] whereArgs = {String.valueOf(jid)};

        Uri uri = replace ? SecureChatProvider.messagesUri :
                Uri.withAppendedPath(SecureChatProvider.messagesUri, jid);

        Cursor cursor = getContentResolver().query(uri, null, where, whereArgs, null);
        if (cursor != null) {
            // moveToFirst is true only when the cursor holds at least one row.
            muted = cursor.moveToFirst();
            cursor.close();
        }
        return muted;
    }

    @Override
    public int removeContact(UserAccount user, Contact c) {

        log();

        if (c == null) {
            return 0;
        }
        // A null avatar URI is stored as an empty string rather than left unchanged.
        String avatarUri = Optional.ofNullable(c.getAvatarUri()).map(Uri::toString).orElse("");
        ContentValues values = new ContentValues();
        values.put("avatar_uri", avatarUri);
        return getContentResolver().update(SecureChatProvider.rosterUri, values,
                "jid = ? AND user_id = " + user.getRowId(), new String[]{String.valueOf(c.getJid())});
    }

    /**
     * Deletes messages of every MessageType for jid, from time 0 up to now, through saveBatch,
     * then clears that jid's last-message fields in the roster.
     */
    @Override
    public void deleteMessages(long user_id, String jid) {

        log();

        Set<MessageType> set = new HashSet<>();
        Collections.addAll(set, MessageType.values());

        saveBatch(user_id, set, jid, 0L, System.currentTimeMillis());
        clearLastMessage(jid);
    }

    @Override
    public void setDelivered(long userId, String delivered_chats, boolean hidden_chats) {
        // Stores the flag in the roster's hidden_contact column through setFlag.
        setFlag(userId, delivered_chats, "hidden_contact", hidden_chats);
    }

    @Override
    public void updateContact(UserAccount user, Contact c, boolean favorite) {

        log();

        // Zero rows updated, which is also the result for a null c, leads to deleteContact, which
        // inserts a new roster row and ignores a null contact.
        if (insertContactFlagged(user, c, favorite) == 0) {
            deleteContact(user, c);
        }
    }

    /**
     * Updates the roster row with buildContactUpdateValues and returns the number of rows changed,
     * or 0 for a null contact.
     */
    @Override
    public int countContact(UserAccount user, Contact c) {

        log();

        return c == null ? 0 : getContentResolver().update(
                SecureChatProvider.rosterUri, ChatSqlBuilder.buildContactUpdateValues(c, user.getRowId()),
                "jid = ? AND user_id = " + user.getRowId(), new String[]{String.valueOf(c.getJid())});
    }

    @Override
    public List<Message2> getMessages(long user_id, String delivered_chats) {

        // Reads pending-message rows keyed by account and jid; readPendingMessages turns the
        // cursor into the list.
        String where = ChatSqlBuilder.buildContactMessageKeyWhere(user_id, delivered_chats);
        Cursor cursor = getContentResolver().query(SecureChatProvider.notSentSeenMessageUri, null, where, null, null);

        return ChatSqlBuilder.readPendingMessages(cursor);
    }

    @Override
    public void updateBody(long user_id, String contact_jid, String body) {

        ContentValues values = ChatSqlBuilder.buildContactMessageValues(user_id, contact_jid, body);

        // Tries to update the pending row first. The same values are inserted only when no row
        // matched, so each account and jid pair keeps one row.
        int updated = updateChat(user_id, contact_jid, body);
        if (updated < 1) {
            getContentResolver().insert(SecureChatProvider.notSentSeenMessageUri, values);
        }
    }

    @Override
    public void setArchived(long userId, String groupsJid, boolean mucRoom) {
        // Stores the flag in the roster's hidden_chat column through setFlag.
        setFlag(userId, groupsJid, "hidden_chat", mucRoom);
    }

    @Override
    public void applyBatch2(ArrayList<ContentProviderOperation> operations) {

        log();

        // Remote and batch failures are logged and swallowed, so callers such as flagMessage get
        // no sign that nothing was written.
        try {
            getContentResolver().applyBatch("com.ixderia.securechat", operations);
        } catch (RemoteException | OperationApplicationException e) {
            Logger.error(e);
        }
    }

    @Override
    public List<OccupantModel> getMucMembers(String jid) {

        String where = "room_jid = ?";
        String[] selArgs = {jid};

        Cursor cursor = getContentResolver().query(
                SecureChatProvider.roomOccupantsUri, null, where, selArgs, null);

        List<OccupantModel> list = new ArrayList<>();

        // The list is returned right after subscribe, so this depends on CursorObservable emitting
        // during the subscribe call. An error ends the stream, and the list keeps the rows already
        // added.
        CursorObservable.fromCursor(cursor).map(OccupantModel::fromCursor).subscribe(list::add, Logger::error);

        return list;
    }

    @Override
    public ArrayList<String> getMucNames(String jid) {

        // Leaves out occupants whose affiliation is 'invited' and collects only their contact_jid
        // values.
        String where = "room_jid = ?  AND contact_affiliation != 'invited'";
        String[] selArgs = {jid};

        Cursor cursor = getContentResolver().query(SecureChatProvider.roomOccupantsUri, null, where, selArgs, null);

        ArrayList<String> result = new ArrayList<>();
        CursorObservable.fromCursor(cursor).map(c -> {
            int i = c.getColumnIndex("contact_jid");
            return c.getString(i);
        }).subscribe(result::add, Logger::error);

        return result;
    }

    @Override
    public UserAccount findConversation(String userName) {

        log();

        String where = "login = ?";
        String[] whereArgs = {String.valueOf(userName)};
        Cursor cursor = getContentResolver().query(SecureChatProvider.usersUri, null, where, whereArgs, null);
        // UserAccount.fromCursor builds the account from the user row that matches the login, and
        // the cursor is closed afterwards.
        UserAccount user = UserAccount.fromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    @Override
    public void clearConversation(String jid) {

        log();

        // Runs the SQL from markTextMessagesReadSql; unlike saveMessage and updateName, this sends
        // no change notification.
        String sql = ChatSqlBuilder.markTextMessagesReadSql(jid);

        Uri uri = SecureChatProvider.CONTENT_URI;
        getContentResolver().call(uri, "com.ixderia.securechat.SecureChatProvider.METHOD_EXEC_SQL", sql, null);
    }

    @Override
    public void updateField(long recent_timestamp, String exclude_jids, String userName) {

        // Deletes the pending-message rows chosen by buildMessageKeyWhere from the three
        // arguments.
        String where = ChatSqlBuilder.buildMessageKeyWhere(recent_timestamp, exclude_jids, userName);
        getContentResolver().delete(SecureChatProvider.notSentSeenMessageUri, where, null);
    }

    @Override
    public void deleteContact(UserAccount user, Contact c) {

        log();

        // Inserts a roster row built from the contact and the account; a null contact writes
        // nothing.
        if (c != null) {
            ContentValues values = ChatSqlBuilder.buildRosterInsertValues(c, user);
            getContentResolver().insert(SecureChatProvider.rosterUri, values);
        }
    }

    @Override
    public void deleteMessage(UserAccount user, Message2 message) {

        log();

        // A correction is written only when the account allows edits and the original is found by
        // its replace id. The original gets the new body and the edited mark and is saved through
        // flagMessage; otherwise the correction is dropped.
        if (message.isForReplace()) {
            if (user.isEditMessagesEnabled()) {

                final String replaceId = message.getReplaceId();
                final Message2 message2 = ChatSqlBuilder.findMessageById(getContext(), user.getRowId(), replaceId);
                if (message2 != null) {
                    message2.setBody(message.getBody());
                    message2.setEdited(true);
                    flagMessage(user, message2);
                }

            }
        } else {
            // Any message that is not a correction is inserted as a new row.
            ContentValues values = ChatSqlBuilder.buildMessageValues(message, user.getRowId());
            getContentResolver().insert(SecureChatProvider.messagesUri, values);
        }
    }

    @Override
    public void deleteByJid(UserAccount user, String jid) {

        log();

        // Deletes the message rows selected by buildFileTransferWhere for this jid and account.
        String where = ChatSqlBuilder.buildFileTransferWhere(jid, user);
        getContentResolver().delete(SecureChatProvider.messagesUri, where, null);
    }

    @Override
    public List<Message2> getMessagesByJid(UserAccount user, String withJid) {

        log();

        String where = ChatSqlBuilder.buildConversationWhere(user, withJid);
        // Loads the conversation oldest first; the cursor is closed after the list is built.
        Cursor cursor = getContentResolver().query(SecureChatProvider.messagesUri, null, where, null,
                "message_date ASC");
        List<Message2> list = Message2.listFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    @Override
    public void editMessage(UserAccount user, Message2 message) {
        // Inserts, rather than updates, the values from buildMessageUpdateValues.
        ContentValues values = ChatSqlBuilder.buildMessageUpdateValues(message, user.getRowId());
        getContentResolver().insert(SecureChatProvider.messagesUri, values);
    }

    @Override
    public List<Message2> getUnreadMessages(UserAccount user, String withJid) {

        log();

        // Selects with buildGroupInviteWhere and orders by message_date, oldest first.
        String where = ChatSqlBuilder.buildGroupInviteWhere(user, withJid);
        Cursor cursor = getContentResolver().query(SecureChatProvider.messagesUri, null, where, null,
                "message_date ASC");
        List<Message2> list = Message2.listFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    @Override
    public void flagMessage(UserAccount user, Message2 message) {

        log();

        // A null operation means nothing is written; otherwise the single update goes out as a
        // one-element batch through applyBatch2.
        ContentProviderOperation operation = ChatSqlBuilder.buildMessageUpdateOperation(user, message);
        if (operation != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(operation);
            applyBatch2(operations);
        }
    }

    @Override
    public void clearByJid(UserAccount user, String jid) {

        log();

        // A null jid deletes nothing; otherwise the roster row for jid and account is removed.
        if (jid != null) {
            String where = "jid = ?" +
                    " AND user_id = " + user.getRowId();
            getContentResolver().delete(SecureChatProvider.rosterUri, where, new String[]{jid});
        }
    }

    @Override
    public boolean isBlocked(UserAccount user) {

        log();

        boolean blocked = false;
        // Deletes the account's database file and returns true only when the file existed and
        // File.delete succeeded; a null user gives false.
        if (user != null) {
            File file = getContext().getDatabasePath(DatabaseHelper.getDatabaseFileName(user));
            if (file.exists()) {
                blocked = file.delete();
            }
        }
        return blocked;
    }

    @Override
    public void saveBatch(long userId, Collection<MessageType> types, String cloudPath, long startTime, long endTime) {

        log();

        // A null or empty type collection returns early with no delete, so an empty set never
        // means all types.
        if (types == null || types.size() == 0) {
            return;
        }

        String where = ChatSqlBuilder.buildDateRangeWhere(userId, types, cloudPath, startTime, endTime);
        getContentResolver().delete(SecureChatProvider.messagesUri, where, null);
    }

    /**
     * updateBody passes the account id as the first argument, and the same value keys both the new
     * values and the where clause.
     */
    public int updateChat(long recent_timestamp, String contact_jid, String body) {

        ContentValues values = ChatSqlBuilder.buildContactMessageValues(recent_timestamp, contact_jid, body);
        String where = ChatSqlBuilder.buildContactMessageKeyWhere(recent_timestamp, contact_jid);

        return getContentResolver().update(SecureChatProvider.notSentSeenMessageUri, values, where, null);
    }

    @Override
    public void resetConversation(UserAccount user) {

        log();

        ContentValues values = ChatSqlBuilder.buildAccountValues(user);

        // A row id of -1 marks an account that has no row yet.
        if (user.getRowId() == -1L) {
            Uri insertUri = getContentResolver().insert(SecureChatProvider.usersUri, values);
            // Takes the new id from the last segment of the returned URI, so a URI ending in /7
            // gives 7.
            user.setRowId(Long.valueOf(insertUri.getLastPathSegment()));
        } else {
            final long userId = user.getRowId();
            String accountWhere = "_id = " + userId;

            getContentResolver().update(SecureChatProvider.usersUri, values, accountWhere, null);

            // When contact jids are set, the account's rows are replaced: all rows are deleted,
            // then one row is inserted per jid.
            if (user.getContactJids() != null) {
                String contactWhere = "user_id = " + userId;
                getContentResolver().delete(SecureChatProvider.wipeContactsUri, contactWhere, null);
                ContentValues valueMap = new ContentValues();
                valueMap.put("user_id", userId);
                for (String contactsJid : user.getContactJids()) {
                    // The same ContentValues is reused; put overwrites contact_jid on each pass,
                    // and user_id stays the same.
                    valueMap.put("contact_jid", contactsJid);
                    getContentResolver().insert(SecureChatProvider.wipeContactsUri, valueMap);
                }
            }
        }

        // Logs only when the row id is still -1 after the insert or update.
        if (user.getRowId() == -1L) {
            Logger.log(TAG, "userID after update " + user.getRowId());
        }
    }

    @Override
    public boolean hasJid(UserAccount user, String jid) {
        log();

        String where = ChatSqlBuilder.buildConversationWhere(user, jid);
        Cursor cursor = getContentResolver().query(SecureChatProvider.messagesUri, null, where, null, null);
        boolean result = false;
        if (cursor != null) {
            // True when the conversation selection matches at least one message; a null cursor
            // gives false.
            result = cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }

    @Override
    public void refreshConversation(UserAccount user) {

        log();

        ContentValues values = ChatSqlBuilder.buildOfflineStatusValues();
        String where = "user_id = " + user.getRowId();
        // Applies buildOfflineStatusValues to every roster row of the account.
        getContentResolver().update(SecureChatProvider.rosterUri, values, where, null);
    }

    @Override
    public void updateNames(String username, String mySecureChatId, String mucRoom) {

        Logger.log("OCCUPANT>>> %s %s %s", username, mySecureChatId, mucRoom);

        // Inserts the occupant with the same values only when updateOccupant changed no row.
        int updated = updateOccupant(username, mySecureChatId, mucRoom);
        if (updated == 0) {
            ContentValues values = ChatSqlBuilder.buildContactRoomValues(username, mySecureChatId, mucRoom);
            getContentResolver().insert(SecureChatProvider.roomOccupantsUri, values);
        }
    }

    @Override
    public boolean isOpen() {

        log();

        Uri uri = SecureChatProvider.CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        // Calls the provider's init method and returns what readResult reads from the reply.
        Bundle result = contentResolver.call(uri, "com.ixderia.securechat.SecureChatProvider.METHOD_INIT", null,
                null);

        return SecureChatProvider.readResult(result);
    }

    /**
     * Empty hook called at the start of most methods; a subclass can override it to trace calls.
     */
    protected void log() {

    }

    /**
     * Overridable, and getContentResolver goes through it, so a subclass can send all provider
     * access to another context.
     */
    protected Context getContext() {
        return SecureChat.getAppContext();
    }

    public int updateOccupant(String userName, String mySecureChatId, String mucRoom) {

        ContentValues values = ChatSqlBuilder.buildContactRoomValues(userName, mySecureChatId, mucRoom);
        // The row is matched with userName as contact_jid and mySecureChatId as room_jid; mucRoom
        // only goes into the values.
        String where = "contact_jid = ?"
                + " AND room_jid = ?";
        String[] whereArgs = {String.valueOf(userName), String.valueOf(mySecureChatId)};

        return getContentResolver().update(SecureChatProvider.roomOccupantsUri, values, where, whereArgs);
    }

    /**
     * Shared by markRead, setDelivered and setArchived, which each pass a fixed column name.
     * Writes 1 or 0 into that column on the roster row for bareJid and the account.
     */
    private void setFlag(long userId, String bareJid, String column, boolean on) {
        log();

        ContentValues values = new ContentValues();
        int intOn = on ? 1 : 0;
        values.put(column, intOn);

        String where = "jid = ? AND user_id = ?";
        String[] whereArgs = {bareJid, String.valueOf(userId)};

        getContentResolver().update(SecureChatProvider.rosterUri, values, where, whereArgs);
    }

    /**
     * A null message, or a message with no attachment, leaves nothing to delete.
     */
    private void deleteAttachments(Message2 message) {

        log();

        // Removes the attachment file only when it is kept in the app's own files directory
        Optional.ofNullable(message).map(Message2::getAttachment).filter(FileAttachment::isInFilesDir)
                .map(FileAttachment::getPath).map(File::new).ifPresent(FileUtil::delete);
    }

    @Override
    public List<Message2> getRecentMessages(long accountId) {

        // Quoted like getMemberJids; returns pending rows for this account only.
        String where = "user_id = '" + accountId + "'";

        // Uses the same reader as getMessages but with no jid filter, so every pending row of the
        // account is returned.
        Cursor cursor = getContentResolver().query(SecureChatProvider.notSentSeenMessageUri, null, where, null, null);

        return ChatSqlBuilder.readPendingMessages(cursor);
    }

    private Set<String> queryJids(String where) {

        HashSet<String> set = new HashSet<>();

        // Projects only the jid column; the HashSet drops duplicate jids, and a cursor error is
        // logged and leaves the set partly filled.
        String[] cols = {"jid"};
        Observable<String> observable = CursorObservable
                .fromCursor(getContentResolver().query(SecureChatProvider.rosterUri, cols, where, null, null))
                .map(cmap -> cmap.getString(cmap.getColumnIndex("jid")));

        observable.subscribe(set::add, Logger::error);

        return set;
    }

    /**
     * Resets the text and type to empty strings and the time to 0. The match is on jid alone, so
     * that jid's rows under every account are reset.
     */
    private void clearLastMessage(String jid) {

        ContentValues values = new ContentValues();
        values.put("last_message_text", "");
        values.put("last_message_type", "");
        values.put("last_activity_time", 0);

        String where = "jid = ?";
        String[] selArgs = {jid};

        getContentResolver().update(SecureChatProvider.rosterUri, values, where, selArgs);
    }

    /**
     * Fetched on each call through getContext rather than cached.
     */
    private ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }
}
