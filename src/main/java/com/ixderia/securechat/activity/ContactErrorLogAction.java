/*
 * Shared stateless Action1 that logs each Throwable through Logger.logError and does nothing else,
 * so errors reaching it are recorded but not rethrown.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ContactErrorLogAction implements Action1 {
    private static final ContactErrorLogAction INSTANCE = new ContactErrorLogAction();

    private ContactErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        Logger.logError((Throwable) obj);
    }
}
