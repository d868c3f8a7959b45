/*
 * Callable that MucRoomPresenter runs on the io scheduler to fetch the room's moderators for the
 * static roomJid. It reads that field at call time, so the presenter must set it first.
 */
package com.ixderia.securechat.muc.mvc;

import com.ixderia.securechat.SecureChat;

import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smackx.muc.Occupant;

final class ListFetcher implements Callable<List<Occupant>> {

    static private final ListFetcher instance = new ListFetcher();

    private ListFetcher() {
    }

    public static Callable<List<Occupant>> getInstance() {
        return instance;
    }

    @Override
    public List<Occupant> call() throws Exception {
        return SecureChat.getListener().getRoomModerators(MucRoomPresenter.roomJid);
    }
}
