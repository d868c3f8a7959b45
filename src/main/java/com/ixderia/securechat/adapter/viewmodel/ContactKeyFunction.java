/*
 * A single shared, stateless java8 Function whose apply casts its argument to FileAttachment and
 * returns that attachment's isComplete() result.
 */
package com.ixderia.securechat.adapter.viewmodel;

import com.ixderia.securechat.message.FileAttachment;

import java8.util.function.Function;

final class ContactKeyFunction implements Function {
    private static final ContactKeyFunction INSTANCE = new ContactKeyFunction();

    private ContactKeyFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // The unchecked cast means any argument that is not a FileAttachment throws
        // ClassCastException.
        return ((FileAttachment)o).isComplete();
    }
}
