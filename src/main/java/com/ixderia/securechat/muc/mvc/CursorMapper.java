/*
 * Stateless mapper that loadMembersFromCursor applies on the io thread, turning each cursor row
 * into an OccupantModel through OccupantModel.fromCursor.
 */
package com.ixderia.securechat.muc.mvc;

import android.database.Cursor;

import com.ixderia.securechat.muc.model.OccupantModel;

import rx.functions.Func1;

final class CursorMapper implements Func1<Cursor, OccupantModel> {

    static private final CursorMapper instance = new CursorMapper();

    private CursorMapper() { }

    public static Func1<Cursor, OccupantModel> getInstance() {
        return instance;
    }

    @Override
    public OccupantModel call(Cursor cursor) {
        return OccupantModel.fromCursor(cursor);
    }
}
