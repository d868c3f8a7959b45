/*
 * Rx filter that keeps a message when its body contains the query, ignoring case on both sides, so
 * "hi" matches "Oh HI there"; the presenter's search uses it.
 */
package com.ixderia.securechat.muc.mvp;

import com.ixderia.securechat.message.Message2;

import rx.functions.Func1;

final class BodyContainsFilter implements Func1 {
    private final String query;

    private BodyContainsFilter(String query) {
        this.query = query;
    }

    public static Func1 create(String query) {
        return new BodyContainsFilter(query);
    }

    @Override
    public Object call(Object object) {
        Message2 message2 = (Message2) object;
        return message2.getBody().toLowerCase().contains(query.toLowerCase());
    }
}
