/*
 * Stateless function that casts its argument to UserAccount and returns that account's online
 * status, usable with Optional.map. Any other argument type throws ClassCastException.
 */
package com.ixderia.securechat.connection;

import java8.util.function.Function;

import com.ixderia.securechat.session.UserAccount;

final class PresenceGetter implements Function {
    private static final PresenceGetter INSTANCE = new PresenceGetter();

    private PresenceGetter() {}

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        final UserAccount account = (UserAccount) o;

        return account.getOnlineStatus();
    }
}
