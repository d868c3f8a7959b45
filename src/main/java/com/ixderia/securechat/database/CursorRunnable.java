/*
 * Runnable that captures a DialogShowListeners target and a Cursor at creation and, when run,
 * passes both to ChatSqlBuilder.access$4700; every run reuses the same pair and nothing here reads
 * the cursor.
 */
package com.ixderia.securechat.database;

import android.database.Cursor;

import biz.common.util.DialogShowListeners;

final class CursorRunnable implements Runnable {
    private final DialogShowListeners target;
    private final Cursor cursor;

    private CursorRunnable(final DialogShowListeners target, final Cursor cursor) {
        this.target = target;
        this.cursor = cursor;
    }

    public static Runnable of(final DialogShowListeners target, final Cursor cursor) {
        return new CursorRunnable(target, cursor);
    }

    @Override
    public void run() {
        ChatSqlBuilder.access$4700(this.target, this.cursor);
    }
}
