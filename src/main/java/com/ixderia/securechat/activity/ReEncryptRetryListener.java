/*
 * AccountListener that calls attemptReEncrypt on the captured presenter each time the model
 * invokes it. observeConnection registers it through onAccountEvent, and reEncryptDatabase later
 * passes null there instead.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.AccountListener;

final class ReEncryptRetryListener implements AccountListener {
    private final ReEncryptPresenterImpl arg$1;

    private ReEncryptRetryListener(ReEncryptPresenterImpl reEncryptPresenterImpl) {
        this.arg$1 = reEncryptPresenterImpl;
    }

    public static AccountListener lambdaFactory$(ReEncryptPresenterImpl reEncryptPresenterImpl) {
        return new ReEncryptRetryListener(reEncryptPresenterImpl);
    }

    @Override
    public void invoke() {
        this.arg$1.attemptReEncrypt();
    }
}
