package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (its native library cannot load on
 * the JVM). The stand-in SQLiteDatabase rethrows android.database.sqlite errors as this type.
 */
public class SQLiteException extends SQLException {

    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
