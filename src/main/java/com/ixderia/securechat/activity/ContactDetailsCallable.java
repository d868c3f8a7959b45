/*
 * Defers ContactDetailsActivity.loadDetails for the bound activity until call() is invoked, and
 * propagates any exception it throws to the caller.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class ContactDetailsCallable implements Callable {
    private final ContactDetailsActivity activity;

    private ContactDetailsCallable(ContactDetailsActivity arg) {
        this.activity = arg;
    }

    public static Callable create(ContactDetailsActivity arg) {
        return new ContactDetailsCallable(arg);
    }

    @Override
    public Object call() throws Exception {
        return ContactDetailsActivity.loadDetails(this.activity);
    }
}
