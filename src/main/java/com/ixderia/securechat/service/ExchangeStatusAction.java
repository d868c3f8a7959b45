/*
 * Binds one SuspendAccCheckService to an Action1. Each emitted value is cast to ExchangeStatus and
 * handed to that service's handleSubscribeStatus, and every create call makes a new instance.
 */
package com.ixderia.securechat.service;

import com.ixderia.billing.rest.dto.response.ExchangeStatus;

import rx.functions.Action1;

final class ExchangeStatusAction implements Action1 {
    private final SuspendAccCheckService service;

    private ExchangeStatusAction(SuspendAccCheckService service) {
        this.service = service;
    }

    public static Action1 create(SuspendAccCheckService service) {
        return new ExchangeStatusAction(service);
    }

    @Override
    public void call(Object o) {
        this.service.handleSubscribeStatus((ExchangeStatus) o);
    }
}
