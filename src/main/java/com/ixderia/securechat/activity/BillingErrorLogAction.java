/*
 * Stateless Action1, shared as one instance, that casts each received value to Throwable and logs
 * it through Logger.error.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class BillingErrorLogAction implements Action1 {

    private static final BillingErrorLogAction INSTANCE = new BillingErrorLogAction();

    private BillingErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        Logger.error((Throwable) p);
    }
}
