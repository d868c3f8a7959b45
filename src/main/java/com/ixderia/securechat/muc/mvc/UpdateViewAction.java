/*
 * Completion action of the merged stream in loadRoomMembers. Once every occupant and affiliate has
 * been handled, it allows room name editing only if the user was seen as occupant or affiliate,
 * then hides the progress indicator.
 */
package com.ixderia.securechat.muc.mvc;

import rx.functions.Action0;

final class UpdateViewAction implements Action0 {

    private final MucRoomPresenter presenter;

    private UpdateViewAction(MucRoomPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 create(MucRoomPresenter presenter) {
        return new UpdateViewAction(presenter);
    }

    @Override
    public void call() {
        presenter.view.setRoomNameEditable(presenter.selfAffiliated || presenter.selfOccupant);
        presenter.view.hideProgress();
    }
}
