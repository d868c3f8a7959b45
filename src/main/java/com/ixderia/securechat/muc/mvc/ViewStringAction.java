/*
 * Success callback of loadSubject, running on the main thread, that passes the resolved room name
 * to view.showRoomName.
 */
package com.ixderia.securechat.muc.mvc;

import rx.functions.Action1;

final class ViewStringAction implements Action1<String> {

    private final MucRoomPresenter presenter;

    private ViewStringAction(MucRoomPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1<String> create(MucRoomPresenter presenter) {
        return new ViewStringAction(presenter);
    }

    @Override
    public void call(String subject) {
        presenter.view.showRoomName(subject);
    }
}
