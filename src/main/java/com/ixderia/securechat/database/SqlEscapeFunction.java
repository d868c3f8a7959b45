/*
 * Stateless singleton Function that casts its argument to String and returns
 * DatabaseUtils.sqlEscapeString of it, which wraps the text in single quotes and doubles embedded
 * quotes, e.g. it's becomes 'it''s'.
 */
package com.ixderia.securechat.database;

import android.database.DatabaseUtils;

import java8.util.function.Function;

final class SqlEscapeFunction implements Function {
    private static final SqlEscapeFunction INSTANCE;

    static {
        INSTANCE = new SqlEscapeFunction();
    }

    private SqlEscapeFunction() {
    }

    public static Function getInstance() {
        return SqlEscapeFunction.INSTANCE;
    }

    @Override
    public Object apply(final Object in) {
        return DatabaseUtils.sqlEscapeString((String)in);
    }
}
