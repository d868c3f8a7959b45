/*
 * Action1 that ignores its value and logs the service's current lastUpn. In fetchContactAvatars it
 * runs right after SetLastUpnAction, so it logs the contact whose response just arrived.
 */
package com.ixderia.securechat.service;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class LogUpnAction implements Action1 {
    private final UsersPhotoService service;

    private LogUpnAction(UsersPhotoService service) {
        this.service = service;
    }

    public static Action1 create(UsersPhotoService service) {
        return new LogUpnAction(service);
    }

    @Override
    public void call(Object o) {
        Logger.log("upn " + this.service.lastUpn);
    }
}
