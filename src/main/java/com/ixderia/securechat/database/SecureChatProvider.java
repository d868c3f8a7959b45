/*
 * Maps content URIs to tables by their first path segment. It forwards queries, inserts, updates
 * and deletes to a DatabaseHelper made in onCreate, and notifies observers of the table URI after
 * changes. call() handles the open, rekey and raw-SQL methods and answers the first two in a
 * bundle with one boolean, which readResult unpacks on the caller's side. A numeric second segment
 * turns a query into "newest N rows" through a subquery in reversed order. The aux_size name is
 * served by a separate helper query whose cursor watches the messages URI.
 */
package com.ixderia.securechat.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java8.util.Optional;

/**
 * The app's main provider: the tables of the current account's encrypted database (DatabaseHelper),
 * one URI per table. The database is opened by the METHOD_INIT call; until then reads give no
 * cursor and writes change nothing.
 */
public class SecureChatProvider extends ContentProvider {

    /** The authority the stores use for their batches (ContentResolver.applyBatch). */
    public static final String AUTHORITY = "com.ixderia.securechat";

    private static final String METHOD_PREFIX = "com.ixderia.securechat.SecureChatProvider.";
    public static final String METHOD_INIT = METHOD_PREFIX + "METHOD_INIT";
    public static final String METHOD_REKEY = METHOD_PREFIX + "METHOD_REKEY";
    public static final String METHOD_EXEC_SQL = METHOD_PREFIX + "METHOD_EXEC_SQL";

    /**
     * Bundle keys shared by rekeyBundle, resultBundle and call(), so both sides of a call read the
     * same names.
     */
    private static final String KEY_RESULT = "result";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NEW_PASSWORD = "new_password";

    private static final String AUX_SIZE = "aux_size";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri messagesUri = Uri.withAppendedPath(CONTENT_URI, "messages");
    public static final Uri rosterUri = Uri.withAppendedPath(CONTENT_URI, "roster");
    public static final Uri usersUri = Uri.withAppendedPath(CONTENT_URI, "users");
    public static final Uri roomOccupantsUri = Uri.withAppendedPath(CONTENT_URI, "room_occupants");
    public static final Uri notSentSeenMessageUri = Uri.withAppendedPath(CONTENT_URI, "not_sent_seen_message");
    public static final Uri wipeContactsUri = Uri.withAppendedPath(CONTENT_URI, "wipe_contacts");
    public static final Uri contactDataUri = Uri.withAppendedPath(CONTENT_URI, "contact_data");
    /** Per-contact message and file-size summary (DatabaseHelper.queryAllRecords). */
    public static final Uri auxSizeUri = Uri.withAppendedPath(CONTENT_URI, AUX_SIZE);
    public static final Uri ROSTER_URI = rosterUri;

    private DatabaseHelper helper;

    /** Arguments of METHOD_REKEY: the database's current key and the key it gets. */
    public static Bundle rekeyBundle(String password, String newPassword) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_NEW_PASSWORD, newPassword);
        return bundle;
    }

    /** The outcome of METHOD_INIT or METHOD_REKEY; false when the call gave no answer. */
    public static boolean readResult(Bundle result) {
        // A null bundle, such as METHOD_EXEC_SQL or an unknown method returns, gives false without
        // calling the mapping function.
        return (Boolean) Optional.ofNullable(result).map(BundleFunction.getInstance()).orElse(Boolean.FALSE);
    }

    static Boolean resultOf(Bundle bundle) {
        // getBoolean gives false when the key is absent, so a bundle without a result also reads
        // as failure.
        return bundle.getBoolean(KEY_RESULT);
    }

    private static Bundle resultBundle(boolean ok) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, ok);
        return bundle;
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_INIT.equals(method)) {
            return resultBundle(helper.openEncrypted());
        } else if (METHOD_REKEY.equals(method)) {
            // Without extras the answer is false and the helper is not called; with extras both
            // strings are passed exactly as read, null included.
            return resultBundle(extras != null
                    && helper.wipeDatabase(extras.getString(KEY_PASSWORD), extras.getString(KEY_NEW_PASSWORD)));
        } else if (METHOD_EXEC_SQL.equals(method)) {
            helper.execSQL(arg);
            // No bundle is returned, so readResult on this answer gives false even when the SQL
            // ran.
            return null;
        }
        // Any other method goes to ContentProvider.call, which by default returns null.
        return super.call(method, arg, extras);
    }

    /** The table a URI names: its first path segment. */
    private static String tableOf(Uri uri) {
        // A URI with no path segment, such as CONTENT_URI itself, names no table and is rejected
        // with IllegalArgumentException.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private Uri baseUri(String table) {
        return Uri.withAppendedPath(CONTENT_URI, table);
    }

    /**
     * messagesUri/30 and the like: a numeric second segment limits the result to the newest rows,
     * still returned in sortOrder. Any other second segment is ignored.
     */
    private static String limitOf(Uri uri) {
        String segment = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        // messages/30 yields "30"; messages/abc or plain messages yields null, and the whole table
        // is read.
        return segment != null && TextUtils.isDigitsOnly(segment) && !segment.isEmpty() ? segment : null;
    }

    private static String reverseOrder(String sortOrder) {
        // With no order given, "newest" means highest _id first.
        if (TextUtils.isEmpty(sortOrder)) {
            return "_id DESC";
        }
        String order = sortOrder.trim();
        String upper = order.toUpperCase(java.util.Locale.ROOT);
        // Only the last direction word is flipped: "date DESC" becomes "date ASC", "date ASC" or
        // "date" becomes "date DESC", and "a ASC, b DESC" becomes "a ASC, b ASC".
        if (upper.endsWith(" DESC")) {
            return order.substring(0, order.length() - 5) + " ASC";
        }
        if (upper.endsWith(" ASC")) {
            order = order.substring(0, order.length() - 4);
        }
        return order + " DESC";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        Cursor cursor;
        if (AUX_SIZE.equals(table)) {
            cursor = helper.queryAllRecords();
        } else {
            String limit = limitOf(uri);
            if (limit != null) {
                // The inner query sorts the other way and keeps limit rows, which are the newest
                // ones, and the outer query over it restores sortOrder and applies the projection.
                // For example, "date ASC" with limit 30 gives an inner ORDER BY date DESC LIMIT 30
                // and an outer ORDER BY date ASC. selectionArgs are passed with the outer call
                // while their placeholders sit in the inner text.
                String newest = SQLiteQueryBuilder.buildQueryString(false, table, null, selection, null, null,
                        reverseOrder(sortOrder), limit);
                cursor = helper.query("(" + newest + ")", projection, null, selectionArgs, null, null, sortOrder, null);
            } else {
                cursor = helper.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
            }
        }
        if (cursor != null) {
            // aux_size cursors watch messagesUri, and the others watch their table's base URI,
            // which is what insert, update and delete notify; a limited URI such as messages/30
            // therefore still refreshes.
            cursor.setNotificationUri(getContext().getContentResolver(), AUX_SIZE.equals(table) ? messagesUri : baseUri(table));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example, messagesUri gives
        // vnd.android.cursor.dir/vnd.com.ixderia.securechat.messages.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long id = helper.insert(table, values);
        // A negative id is taken as failure: no notification is sent and the caller gets null.
        if (id < 0) {
            return null;
        }
        Uri base = baseUri(table);
        getContext().getContentResolver().notifyChange(base, null);
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = helper.delete(table, selection, selectionArgs);
        // Observers are told only when rows changed, so a delete that matches nothing sends no
        // notification; update does the same.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(baseUri(table), null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = helper.update(table, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(baseUri(table), null);
        }
        return count;
    }
}
