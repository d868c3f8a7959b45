/*
 * Callable capturing a userId and jid that, on each call, returns the static
 * UsersPhotoService.loadPhotoByJid for them. Unlike its siblings it needs no service instance.
 */
package com.ixderia.securechat.service;

import java.util.concurrent.Callable;

final class LoadPhotoCallable implements Callable {
    private final String userId;
    private final String jid;

    private LoadPhotoCallable(String userId, String jid) {
        this.userId = userId;
        this.jid = jid;
    }

    public static Callable create(String userId, String jid) {
        return new LoadPhotoCallable(userId, jid);
    }

    @Override
    public Object call() throws Exception {
        return UsersPhotoService.loadPhotoByJid(userId, jid);
    }
}
