/*
 * Opens a plain SQLite file by a fixed name and, only when the file is first created, runs the
 * create statements of the avatar table and the deleted-contacts table.
 */
package com.ixderia.securechat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Plain (unencrypted) helper database of ContactsEditProvider: avatars and deleted contacts. Its
 * name is one of ExcludedDatabases.
 */
public class ContactsHelperOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "contacts_helper.db";
    private static final int DATABASE_VERSION = 1;

    public ContactsHelperOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseTables.AvatarTable.CREATE_SQL);
        db.execSQL(DatabaseTables.DeletedContactsTable.CREATE_SQL);
    }

    /**
     * Does nothing, so raising DATABASE_VERSION alone would not change the schema of an existing
     * file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
