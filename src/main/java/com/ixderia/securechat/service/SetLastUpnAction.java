/*
 * Action1 that, on each value, stores its captured contact upn in the service's lastUpn field.
 * Code chained after it can then tell which contact the response belongs to.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class SetLastUpnAction implements Action1 {
    private final UsersPhotoService service;
    private final String upn;

    private SetLastUpnAction(UsersPhotoService service, String upn) {
        this.service = service;
        this.upn = upn;
    }

    public static Action1 create(UsersPhotoService service, String upn) {
        return new SetLastUpnAction(service, upn);
    }

    @Override
    public void call(Object o) {
        service.lastUpn = this.upn;
    }
}
