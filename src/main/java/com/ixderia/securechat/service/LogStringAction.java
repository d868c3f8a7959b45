/*
 * Stateless shared Action1 that casts each emitted item to String and forwards it to the static
 * UsersPhotoService.logString.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class LogStringAction implements Action1 {
    private static final LogStringAction INSTANCE = new LogStringAction();

    private LogStringAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        UsersPhotoService.logString((String) o);
    }
}
