/*
 * Action1 that fixes a UsersPhotoService, userId and jid at creation. For each Throwable it
 * receives it calls showError, so the error reaches showError together with the userId and jid it
 * concerns.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class ShowErrorAction implements Action1 {
    private final UsersPhotoService service;
    private final String userId;
    private final String jid;

    private ShowErrorAction(UsersPhotoService service, String userId, String jid) {
        this.service = service;
        this.userId = userId;
        this.jid = jid;
    }

    public static Action1 create(UsersPhotoService service, String userId, String jid) {
        return new ShowErrorAction(service, userId, jid);
    }

    @Override
    public void call(Object o) {
        service.showError(userId, jid, (Throwable) o);
    }
}
