/*
 * Receives the room name and occupant count from the presenter's header refresh as an Android
 * Pair, logs them, and pushes them into the view's title and subtitle.
 */
package com.ixderia.securechat.muc.mvp;

import android.util.Pair;

import rx.functions.Action1;

final class RoomInfoAction implements Action1 {
    private final MultiUserChatPresenter presenter;

    private RoomInfoAction(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(MultiUserChatPresenter presenter) {
        return new RoomInfoAction(presenter);
    }

    @Override
    public void call(Object object) {
        // Unboxing second into an int requires a non-null count in the pair.
        Pair<String, Integer> result = (Pair<String, Integer>) object;
        String title = result.first;
        int occupants = result.second;

        biz.calnovan.Logger.info("updateRoomNameAndOccupantsCount title: %s, subtitle: %d", title, occupants);
        presenter.view.setTitle(title);
        presenter.view.setSubtitleCount(occupants);
    }
}
