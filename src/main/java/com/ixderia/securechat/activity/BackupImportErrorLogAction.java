/*
 * Stateless Action1 that casts each received value to Throwable and passes it to Logger.error.
 * instance() hands out the single shared copy.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class BackupImportErrorLogAction implements Action1 {

    private static final BackupImportErrorLogAction INSTANCE = new BackupImportErrorLogAction();

    private BackupImportErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        Logger.error((Throwable) p);
    }
}
