/*
 * A content provider whose queries return an empty cursor and whose inserts, deletes and updates
 * store nothing. Code that reads or writes contacts under test gets well-formed but empty answers.
 */
package com.ixderia.securechat.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The device's address book (ContactsContract), which Robolectric lacks: it holds nothing and takes every write. */
public class EmptyAddressBook extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The cursor takes the requested columns, or a single _id column when the projection is
        // null, and it never holds a row.
        return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
    }
    @Override public String getType(Uri uri) { return null; }
    /**
     * Every insert reports row id 1 appended to the given uri, whatever values were passed.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
