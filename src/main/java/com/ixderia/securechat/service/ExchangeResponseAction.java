/*
 * RxJava Action1 that keeps a UsersPhotoService, userId and jid fixed at creation. For each
 * emitted item it casts to ExchangeResponse and hands all three values to exchangeImages. Any
 * other item type fails the cast with ClassCastException.
 */
package com.ixderia.securechat.service;

import com.ixderia.billing.rest.dto.response.ExchangeResponse;

import rx.functions.Action1;

final class ExchangeResponseAction implements Action1 {
    private final UsersPhotoService service;
    private final String userId;
    private final String jid;

    private ExchangeResponseAction(UsersPhotoService service, String userId, String jid) {
        this.service = service;
        this.userId = userId;
        this.jid = jid;
    }

    public static Action1 create(UsersPhotoService service, String userId, String jid) {
        return new ExchangeResponseAction(service, userId, jid);
    }

    @Override
    public void call(Object o) {
        service.exchangeImages(userId, jid, (ExchangeResponse) o);
    }
}
