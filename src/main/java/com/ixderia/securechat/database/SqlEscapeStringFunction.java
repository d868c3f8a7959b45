/*
 * Singleton Function with the same effect as SqlEscapeFunction: it passes the String argument to
 * DatabaseUtils.sqlEscapeString, so a'b comes back as the literal 'a''b' ready to place in SQL.
 */
package com.ixderia.securechat.database;

import android.database.DatabaseUtils;

import java8.util.function.Function;

final class SqlEscapeStringFunction implements Function {
    private static final SqlEscapeStringFunction INSTANCE;

    static {
        INSTANCE = new SqlEscapeStringFunction();
    }

    private SqlEscapeStringFunction() {
    }

    public static Function getInstance() {
        return SqlEscapeStringFunction.INSTANCE;
    }

    @Override
    public Object apply(final Object s) {
        return DatabaseUtils.sqlEscapeString((String)s);
    }
}
