/*
 * RxJava Action1 that casts each emitted item to Throwable and passes it to the error method of
 * the UsersPhotoService given at creation.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class ErrorAction implements Action1 {
    private final UsersPhotoService service;

    private ErrorAction(UsersPhotoService service) {
        this.service = service;
    }

    public static Action1 create(UsersPhotoService service) {
        return new ErrorAction(service);
    }

    @Override
    public void call(Object o) {
        service.error((Throwable) o);
    }
}
