/*
 * Action1 bound to a UsersPhotoService that casts each emitted item to an OkHttp ResponseBody and
 * hands it to processResponseBody. It keeps no state beyond the service reference.
 */
package com.ixderia.securechat.service;

import okhttp3.ResponseBody;

import rx.functions.Action1;

final class ResponseBodyAction implements Action1 {
    private final UsersPhotoService service;

    private ResponseBodyAction(UsersPhotoService service) {
        this.service = service;
    }

    public static Action1 create(UsersPhotoService service) {
        return new ResponseBodyAction(service);
    }

    @Override
    public void call(Object o) {
        service.processResponseBody((ResponseBody) o);
    }
}
