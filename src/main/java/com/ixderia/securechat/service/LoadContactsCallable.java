/*
 * Callable wrapping a UsersPhotoService so that its loadContacts runs lazily, once per call, with
 * any exception passed through to the caller.
 */
package com.ixderia.securechat.service;

import java.util.concurrent.Callable;

final class LoadContactsCallable implements Callable {
    private final UsersPhotoService service;

    private LoadContactsCallable(UsersPhotoService service) {
        this.service = service;
    }

    public static Callable create(UsersPhotoService service) {
        return new LoadContactsCallable(service);
    }

    @Override
    public Object call() throws Exception {
        return service.loadContacts();
    }
}
