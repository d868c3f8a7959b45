package com.ixderia.securechat.connection;

import rx.functions.Action1;

/**
 * Rx error adapter that forwards the failure to the listener's onError hook.
 */
final class ErrorAction implements Action1 {

    private final AsmackModel.ExchangeListener listener;

    private ErrorAction(final AsmackModel.ExchangeListener listener) {
        this.listener = listener;
    }

    public static Action1 create(final AsmackModel.ExchangeListener listener) {
        return new ErrorAction(listener);
    }

    @Override
    public void call(final Object throwable) {
        // Rx hands a Throwable here, so the cast holds.
        AsmackModel.ExchangeListener.onError(listener, (Throwable) throwable);
    }
}
