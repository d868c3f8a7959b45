/*
 * Runnable holding a List and a Cursor captured at creation; running it passes both to
 * ChatSqlBuilder.access$4800 and does no work of its own with either.
 */
package com.ixderia.securechat.database;

import android.database.Cursor;

import java.util.List;

final class ListCursorRunnable implements Runnable {
    private final List list;
    private final Cursor cursor;

    private ListCursorRunnable(final List list, final Cursor cursor) {
        this.list = list;
        this.cursor = cursor;
    }

    public static Runnable of(final List list, final Cursor cursor) {
        return new ListCursorRunnable(list, cursor);
    }

    @Override
    public void run() {
        ChatSqlBuilder.access$4800(this.list, this.cursor);
    }
}
