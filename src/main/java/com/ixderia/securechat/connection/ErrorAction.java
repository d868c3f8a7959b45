/*
 * Rx error callback that casts the emitted object to Throwable and passes it, with the captured
 * listener, to ConnectionListener.onExchangeError.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorAction implements Action1 {

    private final ConnectionListener listener;

    private ErrorAction(final ConnectionListener listener) {
        this.listener = listener;
    }

    public static Action1 create(final ConnectionListener listener) {
        return new ErrorAction(listener);
    }

    @Override
    public void call(final Object throwable) {
        ConnectionListener.onExchangeError(listener, (Throwable) throwable);
    }
}
