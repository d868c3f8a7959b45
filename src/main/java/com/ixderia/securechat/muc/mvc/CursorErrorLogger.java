/*
 * Error callback for the cursor stream in loadMembersFromCursor; it only logs, so after a failure
 * AffiliationUpdateAction never runs.
 */
package com.ixderia.securechat.muc.mvc;

import rx.functions.Action1;

final class CursorErrorLogger implements Action1<Throwable> {

    static private final CursorErrorLogger instance = new CursorErrorLogger();

    private CursorErrorLogger() { }

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void call(Throwable throwable) {
        biz.calnovan.Logger.error(throwable);
    }
}
