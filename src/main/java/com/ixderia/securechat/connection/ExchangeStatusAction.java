/*
 * Rx success callback that casts each emitted object to ExchangeStatus and passes it, with the
 * captured listener, to ConnectionListener.onExchangeStatus. Any other type throws
 * ClassCastException.
 */
package com.ixderia.securechat.connection;

import com.ixderia.billing.rest.dto.response.ExchangeStatus;

import rx.functions.Action1;

final class ExchangeStatusAction implements Action1 {

    private final ConnectionListener listener;

    private ExchangeStatusAction(final ConnectionListener listener) {
        this.listener = listener;
    }

    public static Action1 create(final ConnectionListener listener) {
        return new ExchangeStatusAction(listener);
    }

    @Override
    public void call(final Object status) {
        ConnectionListener.onExchangeStatus(listener, (ExchangeStatus) status);
    }
}
