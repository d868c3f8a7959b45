package com.ixderia.securechat.muc.mvp;

import android.database.Cursor;

import com.ixderia.securechat.message.Message2;

import rx.functions.Func1;

/**
 * A stateless singleton that maps each Cursor to a Message2. Any other input throws
 * ClassCastException.
 */
final class CursorMapper implements Func1 {

    private final static CursorMapper INSTANCE = new CursorMapper();

    private CursorMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o1) {
        return Message2.fromCursor((Cursor) o1);
    }
}
