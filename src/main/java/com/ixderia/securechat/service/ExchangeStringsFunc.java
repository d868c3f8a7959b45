/*
 * RxJava Func2 that binds a UsersPhotoService, userId and jid at creation. It casts both incoming
 * values to String and returns whatever exchangeStrings yields for the four arguments, in that
 * order.
 */
package com.ixderia.securechat.service;

import rx.functions.Func2;

final class ExchangeStringsFunc implements Func2 {
    private final UsersPhotoService service;
    private final String userId;
    private final String jid;

    private ExchangeStringsFunc(UsersPhotoService service, String userId, String jid) {
        this.service = service;
        this.userId = userId;
        this.jid = jid;
    }

    public static Func2 create(UsersPhotoService service, String userId, String jid) {
        return new ExchangeStringsFunc(service, userId, jid);
    }

    @Override
    public Object call(Object o, Object o2) {
        return service.exchangeStrings(userId, jid, (String) o, (String) o2);
    }
}
