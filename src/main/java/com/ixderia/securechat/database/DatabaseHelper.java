/*
 * Wraps one encrypted database backend for the account from
 * SecureChat.getModel().getCurrentRoom(). openEncrypted resolves that account's file, opens or
 * creates it, then either builds the seven tables on a fresh file or runs upgradeSchema from the
 * stored version, and writes version 20. The insert, query, update, delete, rawQuery and execSQL
 * wrappers then act on that same backend, most inside one lock, turning failures into logged
 * sentinel results instead of exceptions. restoreDatabase tests whether a pin opens an account
 * file; wipeDatabase opens with one password and runs ChatSqlBuilder's rekey statement with
 * another.
 */
package com.ixderia.securechat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import biz.calnovan.FileUtil;
import biz.calnovan.Logger;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.database.cipher.DatabaseBackend;
import com.ixderia.securechat.database.cipher.DatabaseFactory;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;

import java.io.File;

import net.sqlcipher.database.SQLiteException;

public class DatabaseHelper {
    private static final String TAG;
    private final Context context;
    /**
     * Single backend created in the constructor and reused by every open, close and query here, so
     * closing it through any method closes it for every user of this helper.
     */
    private DatabaseBackend database;
    /**
     * Monitor for the wrappers that synchronize on it; rawQueryFor, openDatabase and close reach
     * the backend without taking it, while queryByMethod and queryAllRecords take it indirectly
     * through rawQuery.
     */
    private Object lock;

    static {
        TAG = DatabaseHelper.class.getSimpleName();
    }

    public DatabaseHelper(final Context context) {
        this.context = context;
        this.lock = new Object();
        this.database = DatabaseFactory.create(context);
    }

    /**
     * Returns true only when this call issued the CREATE statement; any row in the
     * tableExistsQuery result counts as the table being present. Exceptions are not caught here
     * and reach the caller.
     */
    private boolean createTableIfMissing(final String tableName, final String createTableSql) {
        boolean created = false;
        Cursor c = this.database.rawQuery(ChatSqlBuilder.tableExistsQuery(tableName), null);
        if (c.getCount() <= 0) {
            this.database.execSQL(createTableSql);
            created = true;
        }
        c.close();
        return created;
    }

    /**
     * Checks a pin against an account's file using a separate backend, leaving this helper's
     * database untouched. Returns false when the file is absent or when open throws; true means
     * open completed without an exception.
     */
    public static boolean restoreDatabase(final Context context, final String jid, final String pin) {
        File databaseFile = context.getDatabasePath(buildDatabaseFileName(jid));
        boolean ok = false;
        if (databaseFile.exists()) {
            DatabaseBackend database = DatabaseFactory.create(context);
            try {
                database.close();
                database.open(databaseFile, pin);
                database.close();
                ok = true;
            } catch (Exception ignored) {
            }
        }
        return ok;
    }

    /**
     * Turns an account identifier into a file name by passing it through AppFiles.unescapeName and
     * appending .db; openDatabase, openEncrypted and restoreDatabase all use this, so they resolve
     * the same file.
     */
    private static String buildDatabaseFileName(final String jid) {
        final String fileName = AppFiles.unescapeName(jid);
        return fileName + ".db";
    }

    public static String getDatabaseFileName(final UserAccount acct) {
        return buildDatabaseFileName(acct.getJid());
    }

    /**
     * Uses non-short-circuit & so all seven checks run even after one finds its table present; the
     * result is true only when all seven were created now, which openEncrypted reads as a
     * brand-new file needing no upgrade.
     */
    private boolean createTables() {
        return this.createTableIfMissing("messages", DatabaseTables.MessagesTable.CREATE_SQL) & this.createTableIfMissing("users", DatabaseTables.UsersTable.CREATE_SQL) & this.createTableIfMissing("roster", "CREATE TABLE roster ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, jid VARCHAR(200) , resource VARCHAR(200) DEFAULT 'Smack',name VARCHAR(200) , nickname VARCHAR(200) , default_nickname VARCHAR(200) , search_nickname VARCHAR(200) , displayed_name VARCHAR(200) , ad_name VARCHAR(200) , email VARCHAR(200) , online_status INTEGER DEFAULT 205 , subscribe_status INTEGER DEFAULT 105 , otr_status INTEGER DEFAULT -1 , flags INTEGER DEFAULT 18 , unread_count INTEGER DEFAULT 0 ,history_mode INTEGER DEFAULT 0 ,favorite INTEGER DEFAULT 0 ,hidden_contact INTEGER DEFAULT 0 ,hidden_chat INTEGER DEFAULT 0 ,last_activity_time LONG , last_message_text  VARCHAR(200) , last_message_type  VARCHAR(200) , notification_mute_time INTEGER DEFAULT 0 ,notification_mute_type INTEGER DEFAULT 0 ,is_room INTEGER DEFAULT 0 ,room_inviter VARCHAR(200) ,avatar_uri VARCHAR(512) , fyeo_time INTEGER DEFAULT 1,fyeo_ttl INTEGER DEFAULT 4,version INTEGER DEFAULT 0,isSecureGroup INTEGER DEFAULT 1, FOREIGN KEY ( user_id) REFERENCES users ( _id ) ); ") & this.createTableIfMissing("wipe_contacts", "CREATE TABLE wipe_contacts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, contact_jid VARCHAR(200) ,  FOREIGN KEY ( user_id) REFERENCES users ( _id ) ,  FOREIGN KEY ( contact_jid) REFERENCES roster ( jid ) ); ") & this.createTableIfMissing("room_occupants", "CREATE TABLE room_occupants ( _id INTEGER PRIMARY KEY AUTOINCREMENT, room_jid VARCHAR(200) , contact_jid VARCHAR(200), contact_affiliation VARCHAR(200) ); ") & this.createTableIfMissing("not_sent_seen_message", "CREATE TABLE not_sent_seen_message ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, contact_jid VARCHAR(200), message_id VARCHAR(200) ); ") & this.createTableIfMissing("contact_data", "CREATE TABLE contact_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT, jid VARCHAR(200) , mimetype VARCHAR(200),data1 VARCHAR(200) , data2 VARCHAR(200) , data3 VARCHAR(200) , data4 VARCHAR(200) , data5 VARCHAR(200) , data6 VARCHAR(200) , data7 VARCHAR(200) , data8 VARCHAR(200) , data9 VARCHAR(200) , data10 VARCHAR(200) , data11 VARCHAR(200) , data12 VARCHAR(200) , data13 VARCHAR(200) , data14 VARCHAR(200) , data15 VARCHAR(200) ,  FOREIGN KEY ( jid)  REFERENCES roster ( jid ) ); ");
    }

    /**
     * Starts at the case equal to oldVersion and falls through to the end, e.g. oldVersion 17 runs
     * the steps for 17, 18 and 19. targetVersion only feeds the ordering check; versions with no
     * case, such as 0 or 20, run nothing.
     */
    private void upgradeSchema(final int oldVersion, final int targetVersion) {
        if (targetVersion < oldVersion) {
            throw new IllegalStateException("New database version is lower then old one.");
        }
        // Cases fall through so every step from the old version onward is applied.
        switch (oldVersion) {
            case 1: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN fyeo_time INTEGER DEFAULT 1;");
            }
            case 2: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN resource VARCHAR(200) DEFAULT 'Smack';");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN resource VARCHAR(200) DEFAULT 'Smack';");
            }
            case 3: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN domain VARCHAR(200) DEFAULT 'im.host.example';");
                this.database.execSQL(" ALTER TABLE users ADD COLUMN port INTEGER DEFAULT 5223; ");
            }
            case 4: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN search_nickname VARCHAR(200) ;");
            }
            case 5: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN fyeo_ttl INTEGER DEFAULT 4;");
                // Taken from DatabaseTables so this added column gets the same default as a
                // freshly created messages table.
                this.database.execSQL(DatabaseTables.MessagesTable.ADD_TTL_SQL);
            }
            case 6: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN avatar_uri VARCHAR(512) ;");
            }
            case 7: {
                this.database.execSQL(DatabaseTables.UsersTable.ADD_HISTORY_MODE_SQL);
            }
            case 8: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN led_light_chat INTEGER DEFAULT 0;");
                this.database.execSQL(" ALTER TABLE users ADD COLUMN led_light_ptt INTEGER DEFAULT 0;");
            }
            case 9: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN favorite INTEGER DEFAULT 0;");
            }
            case 10: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN pin_1_hash INTEGER DEFAULT 0 ;");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN hidden_contact INTEGER DEFAULT 0;");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN hidden_chat INTEGER DEFAULT 0;");
            }
            case 11: {
                this.database.execSQL(" ALTER TABLE users ADD COLUMN notification_mute_type INTEGER DEFAULT 0;");
                this.database.execSQL(" ALTER TABLE users ADD COLUMN notification_mute_time INTEGER DEFAULT 0;");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN notification_mute_time INTEGER DEFAULT 0;");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN notification_mute_type INTEGER DEFAULT 0;");
            }
            case 12: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN fyeo_time INTEGER DEFAULT 1");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN fyeo_ttl INTEGER DEFAULT 4");
            }
            case 13: {
                this.database.execSQL(" ALTER TABLE messages ADD COLUMN fyeo_trigger_time INTEGER DEFAULT 0;");
                this.database.execSQL(DatabaseTables.MessagesTable.ADD_SETTING_SQL);
                this.database.execSQL(" ALTER TABLE messages ADD COLUMN ttl_exceeded_time LONG DEFAULT 4611686018427387903;");
            }
            case 14: {
                this.database.execSQL(" ALTER TABLE messages ADD COLUMN file_resend_attempt INTEGER ;");
            }
            case 15: {
                this.database.execSQL(" ALTER TABLE messages ADD COLUMN is_seen INTEGER DEFAULT 0;");
            }
            case 16: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN is_room INTEGER DEFAULT 0;");
            }
            case 17: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN room_inviter VARCHAR(200) ;");
            }
            case 18: {
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN last_message_text VARCHAR(200) ;");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN last_message_type VARCHAR(200) ;");
            }
            case 19:
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN version INTEGER DEFAULT 0;");
                this.database.execSQL(" ALTER TABLE roster ADD COLUMN isSecureGroup INTEGER DEFAULT 1;");
        }
    }

    /**
     * Opens the current account's file with password and, only if that opens, runs
     * ChatSqlBuilder's begin-transaction and rekey statements with newPass before closing; returns
     * true only on that path. The trailing check closes the backend if it is still open
     * afterwards.
     */
    public boolean wipeDatabase(final String password, final String newPass) {
        synchronized (this.lock) {
            boolean wiped = false;
            if (this.openDatabase(password) && this.database.isOpen()) {
                this.database.execSQL(ChatSqlBuilder.beginTransactionSql());
                this.database.execSQL(ChatSqlBuilder.pragmaRekeySql(newPass));
                wiped = true;
                this.database.close();
            }
            if (this.database.isOpen()) {
                this.close();
            }
            return wiped;
        }
    }

    /**
     * Runs the latestMessagesQuery text without the lock or a catch, so backend errors propagate
     * to the caller, unlike rawQuery.
     */
    public Cursor rawQueryFor(final String upn, final String messageType) {
        String sql = ChatSqlBuilder.latestMessagesQuery(upn, messageType);
        return this.database.rawQuery(sql, null);
    }

    /**
     * Recognises only the recent-group method constant, building its SQL from extra; any other
     * method, or a failure while building or running the query, returns null, so callers must
     * handle a null cursor.
     */
    public Cursor queryByMethod(final String method, final String extra) {
        Cursor cursor = null;
        try {
            if ("com.ixderia.securechat.SecureChatProvider.METHOD_ROSTER_RECENT_GROUP".equals(method)) {
                String sql = ChatSqlBuilder.buildRecentDatesQuery(extra);
                cursor = this.rawQuery(sql);
            }
        } catch (Exception e) {
            biz.calnovan.Logger.reportException(e);
        }
        return cursor;
    }

    /**
     * Returns the new row id, or -1 after logging if the backend throws.
     */
    public long insert(final String table, final ContentValues values) {
        synchronized (this.lock) {
            long rowId;
            try {
                // The second argument names the column filled with NULL when values is empty, as
                // with SQLiteDatabase.insert.
                rowId = this.database.insert(table, "nullColumnHack", values);
            } catch (Exception e) {
                Logger.logException(e);
                rowId = -1L;
            }
            return rowId;
        }
    }

    /**
     * Returns null after logging when the query throws, so null means failure rather than an empty
     * result set.
     */
    public Cursor rawQuery(final String query) {
        synchronized (this.lock) {
            Cursor cursor = null;
            try {
                cursor = this.database.rawQuery(query, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return cursor;
        }
    }

    /**
     * Opens the current account's file with pin outside the lock and without a catch, so open
     * failures propagate; returns false without touching the backend when no account is current,
     * otherwise whatever isOpen reports afterwards.
     */
    public boolean openDatabase(final String pin) {
        ChatService chatService = SecureChat.getModel();
        boolean opened = false;
        final UserAccount currentUser = chatService.getCurrentRoom();
        if (currentUser != null) {
            File dbFile = this.context.getDatabasePath(getDatabaseFileName(currentUser));
            this.database.open(dbFile, pin);
            opened = database.isOpen();
        }
        return opened;
    }

    /**
     * Appends where verbatim to SELECT * FROM messages, so it must be a complete SQL condition,
     * and deletes the file at each non-empty file_path while the rows stay. Returns how many rows
     * had a path, counted whether or not FileUtil.delete succeeded.
     */
    public int deleteMessageFiles(final String where) {
        synchronized (this.lock) {
            int count = 0;
            final Cursor cursor = this.database.rawQuery("SELECT * FROM messages WHERE " + where, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                        if (!TextUtils.isEmpty((CharSequence) filePath)) {
                            final File for_delete = new File(filePath);
                            FileUtil.delete(for_delete);
                            ++count;
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            return count;
        }
    }

    public void close() {
        this.database.close();
    }

    /**
     * Returns the rows removed, or 0 after logging when the backend throws, so 0 does not
     * distinguish failure from no match.
     */
    public int delete(final String table, final String where, final String[] args) {
        synchronized (this.lock) {
            int deletedRows;
            try {
                deletedRows = this.database.delete(table, where, args);
            } catch (Exception e) {
                Logger.logException(e);
                deletedRows = 0;
            }
            return deletedRows;
        }
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the statement took
     * effect.
     */
    public void execSQL(final String sql) {
        synchronized (this.lock) {
            try {
                this.database.execSQL(sql);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Main open path: needs a current account, prepares the file location, reopens the backend,
     * then creates or upgrades tables and writes version 20. Returns false after logging or
     * reporting any failure, and true only once every step succeeds.
     */
    public boolean openEncrypted() {
        synchronized (this.lock) {
            boolean opened = false;
            ChatService aService = SecureChat.getModel();
            final UserAccount currentUser = aService.getCurrentRoom();
            if (currentUser != null) {
                String fileName = getDatabaseFileName(currentUser);
                File dbFile = this.context.getDatabasePath(fileName);
                // mkdirs builds the whole path as directories; when it succeeds, the last one,
                // sitting where the database file belongs, is removed again so only the parent
                // folders remain.
                if (dbFile.mkdirs()) {
                    dbFile.delete();
                }
                try {
                    // Closing first means openOrCreate starts from a closed backend even if an
                    // earlier database is still open; a failing close is logged and does not stop
                    // the open.
                    this.database.close();
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
                try {
                    // The account's getStatusText value goes in the same position where
                    // openDatabase and restoreDatabase pass a pin.
                    this.database.openOrCreate(dbFile, currentUser.getStatusText());
                } catch (SQLiteException e) {
                    Logger.logException(e);
                    // A backend message containing this phrase starts a sync through the chat
                    // service; any other SQLite error goes to SecureChat's reportError instead.
                    if (e.getMessage().contains("file is encrypted or is not a database")) {
                        aService.startSync();
                    } else {
                        SecureChat.getInstance().reportError(e.getMessage());
                    }
                    return opened;
                } catch (Exception e3) {
                    Logger.logException(e3);
                    SecureChat.getInstance().reportError(e3.getMessage());
                    return opened;
                }
                try {
                    // false means at least one table already existed, so the stored version picks
                    // the upgrade steps; e.g. a stored version of 12 replays steps 12 through 19.
                    if (!this.createTables()) {
                        this.upgradeSchema(this.database.getVersion(), 20);
                    }
                    // Written on both paths, so the next open reads 20 and upgradeSchema matches
                    // no case.
                    this.database.setVersion(20);
                } catch (Exception e4) {
                    Logger.logException(e4);
                    SecureChat.getInstance().reportError(e4.getMessage());
                    return opened;
                }
                opened = true;
            }
            return opened;
        }
    }

    /**
     * Runs contactFileSizeSummarySql through rawQuery; returns null if building or running the
     * query fails.
     */
    public Cursor queryAllRecords() {
        Cursor cursor = null;
        try {
            final String sql = ChatSqlBuilder.contactFileSizeSummarySql();
            cursor = this.rawQuery(sql);
        } catch (Exception e) {
            biz.calnovan.Logger.reportException(e);
        }
        return cursor;
    }

    /**
     * Forwards every clause to the backend unchanged under the lock; a thrown error yields a
     * logged null cursor.
     */
    public Cursor query(final String table, final String[] columns, final String where, final String[] args, final String group, final String having, final String order, final String limit) {
        synchronized (this.lock) {
            Cursor cursor = null;
            try {
                cursor = this.database.query(table, columns, where, args, group, having, order, limit);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return cursor;
        }
    }

    /**
     * Returns the count of changed rows, or 0 after logging if the backend throws.
     */
    public int update(final String table, final ContentValues values, final String where, final String[] args) {
        synchronized (this.lock) {
            int rowsUpdated;
            try {
                rowsUpdated = this.database.update(table, values, where, args);
            } catch (Exception e) {
                Logger.logException(e);
                rowsUpdated = 0;
            }
            return rowsUpdated;
        }
    }
}
