/*
 * Implements DatabaseBackend by forwarding each call to one SQLCipher SQLiteDatabase held in a
 * field. init loads SQLCipher's native libraries and must come before open or openOrCreate, which
 * assign that field. Every other method except close dereferences the field directly, so each one
 * needs a prior successful open.
 */
package com.ixderia.securechat.database.cipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Simple delegator wrapping an SQLCipher database.
 */
public class SqlCipherDatabase implements DatabaseBackend {
    /**
     * Null until open or openOrCreate succeeds.
     */
    private SQLiteDatabase database;

    @Override
    public void openOrCreate(File path, String password) {
        // Creates the file if it does not exist; the null argument selects SQLCipher's default
        // cursor factory.
        database = SQLiteDatabase.openOrCreateDatabase(path, password, null);
    }

    @Override
    public void open(File path, String password) {
        // NO_LOCALIZED_COLLATORS
        int flags = 16;
        // Opens by absolute path with only the flag above set, so unlike openOrCreate it does not
        // create a missing file.
        database = SQLiteDatabase.openDatabase(path.getAbsolutePath(), password, null, flags);
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public void execSQL(String sql) {
        // Routed to rawExecSQL rather than execSQL, so the statement goes to SQLCipher exactly as
        // written, with no bind arguments.
        database.rawExecSQL(sql);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void setVersion(int version) {
        database.setVersion(version);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    @Override
    public void close() {
        // The null check lets close run even when no open has succeeded yet.
        if (database != null) database.close();
    }

    @Override
    public void init(Context context) {
        SQLiteDatabase.loadLibs(context);
    }
}
