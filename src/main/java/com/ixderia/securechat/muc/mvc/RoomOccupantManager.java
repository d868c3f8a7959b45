package com.ixderia.securechat.muc.mvc;

import com.ixderia.securechat.SecureChat;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Admin and removal actions on an occupant of the room whose settings are open
 * (MucRoomPresenter.roomJid). The requests go to the server one after another on one background
 * thread, so a demotion reaches the server before the removal that follows it. Failures are
 * logged.
 */
final class RoomOccupantManager {

    private static final Scheduler SERIAL = Schedulers.from(Executors.newSingleThreadExecutor());

    private RoomOccupantManager() {
    }

    static void addAdmin(final String jid) {
        final String roomJid = MucRoomPresenter.roomJid;
        submit(() -> {
            SecureChat.getListener().grantAdminRole(jid, roomJid);
            return true;
        });
    }

    static void removeAdmin(final String jid) {
        final String roomJid = MucRoomPresenter.roomJid;
        submit(() -> {
            SecureChat.getListener().revokeAdminRole(jid, roomJid);
            return true;
        });
    }

    static void removeOccupant(final String jid) {
        submit(() -> {
            MucRoomPresenter.kickUser(jid);
            return true;
        });
    }

    private static void submit(Callable<Boolean> request) {
        Observable.fromCallable(request)
                .subscribeOn(SERIAL)
                .subscribe(done -> {
                }, biz.calnovan.Logger::error);
    }
}
