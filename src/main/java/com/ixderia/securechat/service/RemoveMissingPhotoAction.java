/*
 * Error handler for one contact's photo request: the contact's stored photo file is deleted only
 * when the service's isNotFound classifies the throwable as HTTP 404. Any other error leaves the
 * file in place.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class RemoveMissingPhotoAction implements Action1 {
    private final UsersPhotoService service;
    private final String upn;

    private RemoveMissingPhotoAction(UsersPhotoService service, String upn) {
        this.service = service;
        this.upn = upn;
    }

    public static Action1 create(UsersPhotoService service, String upn) {
        return new RemoveMissingPhotoAction(service, upn);
    }

    @Override
    public void call(Object o) {
        if (this.service.isNotFound((Throwable) o)) {
            this.service.deleteContactBitmap(this.upn);
        }
    }
}
