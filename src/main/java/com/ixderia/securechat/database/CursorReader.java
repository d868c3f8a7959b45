/*
 * Static helpers that read one column from a Cursor without throwing: any exception from the
 * cursor is reported to Logger and replaced by a fallback of an empty string, 0 or 0L.
 */
package com.ixderia.securechat.database;

import android.database.Cursor;

import biz.calnovan.Logger;

public class CursorReader {
    public static String readString(final Cursor cursor, final int index) {
        String str;
        try {
            str = cursor.getString(index);
        } catch (Exception e) {
            Logger.reportError(e);
            str = "";
        }
        return str;
    }

    public static int readInt(final Cursor cursor, final int index) {
        int val;
        try {
            val = cursor.getInt(index);
        } catch (Exception e) {
            Logger.reportError(e);
            val = 0;
        }
        return val;
    }

    /**
     * Returns a boxed Long that is never null, since both paths assign a value.
     */
    public static Long readLong(final Cursor cursor, final int index) {
        Long val;
        try {
            val = cursor.getLong(index);
        } catch (Exception e) {
            Logger.reportError(e);
            val = 0L;
        }
        return val;
    }
}
