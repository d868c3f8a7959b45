/*
 * Builds a SqlCipherDatabase and runs its init with the context before returning it, so callers
 * get a backend that is ready to open.
 */
package com.ixderia.securechat.database.cipher;

import android.content.Context;

public class DatabaseFactory {

    public static DatabaseBackend create(Context context) {
        DatabaseBackend instance = new SqlCipherDatabase();
        instance.init(context);
        return instance;
    }

}
