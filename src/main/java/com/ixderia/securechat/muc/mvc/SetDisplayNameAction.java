/*
 * Success callback of MucRoomPresenter.setNickname, running on an io thread, that applies a new
 * room name.
 */
package com.ixderia.securechat.muc.mvc;

import com.ixderia.securechat.SecureChat;

import rx.functions.Action1;

final class SetDisplayNameAction implements Action1<String> {

    private final MucRoomPresenter presenter;
    private final String displayName;

    private SetDisplayNameAction(MucRoomPresenter presenter, String displayName) {
        this.presenter = presenter;
        this.displayName = displayName;
    }

    public static Action1<String> create(MucRoomPresenter presenter, String displayName) {
        return new SetDisplayNameAction(presenter, displayName);
    }

    @Override
    public void call(String nick) {
        // Both flags come from the loadRoomMembers stream. If it hasn't delivered yet, both are
        // false and nothing changes.
        if (presenter.selfOccupant || presenter.selfAffiliated) {
            // Order: update the room contact in the model, then change the room subject on the
            // server, then store the name locally.
            SecureChat.getModel().getContactById(MucRoomPresenter.roomJid).setDisplayName(displayName);
            SecureChat.getListener().changeRoomSubject(MucRoomPresenter.roomJid, nick);
            presenter.saveDisplayName(nick);
        }
    }
}
