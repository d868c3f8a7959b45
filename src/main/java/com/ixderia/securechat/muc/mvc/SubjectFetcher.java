/*
 * Callable that loadSubject runs on io to resolve the name of the room in the static roomJid; the
 * result goes to ViewStringAction.
 */
package com.ixderia.securechat.muc.mvc;

import com.ixderia.securechat.SecureChat;

import java.util.concurrent.Callable;

final class SubjectFetcher implements Callable<String> {

    static private final SubjectFetcher instance = new SubjectFetcher();

    private SubjectFetcher() { }

    public static Callable<String> getInstance() {
        return instance;
    }

    @Override
    public String call() throws Exception {
        return SecureChat.getListener().resolveRoomName(MucRoomPresenter.roomJid);
    }
}
