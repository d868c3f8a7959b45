/*
 * Error callback for the merged occupant and affiliate stream in loadRoomMembers; it only logs,
 * and UpdateViewAction then never runs.
 */
package com.ixderia.securechat.muc.mvc;

import rx.functions.Action1;

final class MergeErrorLogger implements Action1<Throwable> {

    static private final MergeErrorLogger instance = new MergeErrorLogger();

    private MergeErrorLogger() { }

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void call(Throwable throwable) {
        biz.calnovan.Logger.error(throwable);
    }
}
