/*
 * Func1 that captures a Contact object at creation and, for each emitted String, returns
 * ShareActivity.lookupContact applied to that object and the string.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.domain.contact.Contact;

import rx.functions.Func1;

final class ShareLookupFunc implements Func1 {

    /**
     * Fixed when the object is built, so every lookup uses the same one.
     */
    private final Contact repository;

    private ShareLookupFunc(Contact repository) {
        this.repository = repository;
    }

    public static Func1 create(Contact repository) {
        return new ShareLookupFunc(repository);
    }

    @Override
    public Object call(Object p) {
        return ShareActivity.lookupContact(repository, (String) p);
    }
}
