/*
 * An Action0 that calls the bound presenter's queryRoomOccupants on every invocation and takes no
 * input; create makes a new instance on each call.
 */
package com.ixderia.securechat.muc.mvp;

import rx.functions.Action0;

final class QueryRoomOccupantsAction implements Action0 {

    final private MultiUserChatPresenter presenter;

    private QueryRoomOccupantsAction(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 create(MultiUserChatPresenter presenter) {
        return new QueryRoomOccupantsAction(presenter);
    }

    @Override
    public void call() {

        presenter.queryRoomOccupants();
    }
}
