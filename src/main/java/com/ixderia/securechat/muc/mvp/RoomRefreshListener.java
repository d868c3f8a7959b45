/*
 * Room callback that ignores the jid it receives and reloads the presenter's header, so room
 * events refresh the title and occupant count.
 */
package com.ixderia.securechat.muc.mvp;

import com.ixderia.securechat.muc.JidCallback;

final class RoomRefreshListener implements JidCallback {
    private final MultiUserChatPresenter presenter;

    private RoomRefreshListener(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static JidCallback create(MultiUserChatPresenter presenter) {
        return new RoomRefreshListener(presenter);
    }

    @Override
    public void onJid(String jid) {
        presenter.refreshHeader();
    }
}
