package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, whose native libraries cannot load
 * on the JVM. It hands every call on to android.database.sqlite.SQLiteDatabase.
 * THE PASSWORD IS NOT APPLIED: the database file is plain SQLite, not encrypted; "PRAGMA key/rekey"
 * statements are accepted and have no effect. Only the members the app calls are here.
 */
public class SQLiteDatabase {

    /** Same value as SQLCipher's (and Android's) flag. */
    public static final int NO_LOCALIZED_COLLATORS = 0x10;
    public static final int CREATE_IF_NECESSARY = 0x10000000;
    public static final int OPEN_READWRITE = 0x00000000;

    /** Stand-in for SQLCipher's cursor factory type; only null is ever passed. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; there are none to load. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                    flags & (NO_LOCALIZED_COLLATORS | CREATE_IF_NECESSARY)));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Runs SQL text as given. "PRAGMA key"/"PRAGMA rekey" are SQLCipher's and are skipped here, since
     * no encryption is applied; "BEGIN ... TRANSACTION" starts a transaction that close() rolls back
     * unless it was committed, as closing an SQLite connection does.
     */
    public void rawExecSQL(String sql) {
        String s = sql.trim().toUpperCase(java.util.Locale.ROOT);
        if (s.startsWith("PRAGMA KEY") || s.startsWith("PRAGMA REKEY")) {
            return;
        }
        try {
            if (s.startsWith("BEGIN IMMEDIATE")) {
                db.beginTransactionNonExclusive();
            } else if (s.startsWith("BEGIN")) {
                db.beginTransaction();
            } else if (s.startsWith("COMMIT") || s.startsWith("END")) {
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {
                db.execSQL(sql);
            }
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** Closes the database; an open transaction is rolled back first. */
    public void close() {
        if (db.inTransaction()) {
            db.endTransaction();
        }
        db.close();
    }
}
