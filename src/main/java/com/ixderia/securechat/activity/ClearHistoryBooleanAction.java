/*
 * Passes each emitted Boolean to ClearHistoryActivity.onDeleteResult with the bound activity; a
 * null Boolean is passed through as is, since only a cast is applied.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ClearHistoryBooleanAction implements Action1 {
    private final ClearHistoryActivity activity;

    private ClearHistoryBooleanAction(ClearHistoryActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(ClearHistoryActivity arg) {
        return new ClearHistoryBooleanAction(arg);
    }

    @Override
    public void call(Object obj) {
        ClearHistoryActivity.onDeleteResult(this.activity, (Boolean) obj);
    }
}
