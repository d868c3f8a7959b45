/*
 * Rx Action1 that delivers the connection flag produced by ConnectedStateMapper to
 * ReEncryptPresenterImpl.handleConnectionState for the captured presenter. observeConnection
 * subscribes it on the io scheduler without observeOn, so it runs on an io thread.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ReEncryptConnectedConsumer implements Action1 {
    private final ReEncryptPresenterImpl arg$1;

    private ReEncryptConnectedConsumer(ReEncryptPresenterImpl reEncryptPresenterImpl) {
        this.arg$1 = reEncryptPresenterImpl;
    }

    public static Action1 lambdaFactory$(ReEncryptPresenterImpl reEncryptPresenterImpl) {
        return new ReEncryptConnectedConsumer(reEncryptPresenterImpl);
    }

    @Override
    public void call(Object connected) {
        ReEncryptPresenterImpl.handleConnectionState(this.arg$1, (Boolean) connected);
    }
}
