/*
 * Declares what the app needs from a password-opened database: setup, opening a file with a
 * password, schema version access, and insert, update, delete, query and raw SQL calls shaped like
 * Android's SQLiteDatabase methods.
 */
package com.ixderia.securechat.database.cipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Abstraction over the database implementation.
 */
public interface DatabaseBackend {

    /**
     * Must run before open or openOrCreate; DatabaseFactory calls it before handing out an
     * instance.
     */
    void init(Context context);

    void openOrCreate(File path, String password);

    void open(File path, String password);

    boolean isOpen();

    int getVersion();

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    void execSQL(String sql);

    Cursor rawQuery(String sql, String[] selectionArgs);

    void setVersion(int version);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void close();
}
