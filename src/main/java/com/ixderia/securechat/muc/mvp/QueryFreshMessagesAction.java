/*
 * An Action0 bound to one presenter that runs the presenter's queryFreshMessages each time it is
 * called; create returns a new action on every call.
 */
package com.ixderia.securechat.muc.mvp;

import rx.functions.Action0;

final class QueryFreshMessagesAction implements Action0 {

    final private MultiUserChatPresenter presenter;

    private QueryFreshMessagesAction(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 create(MultiUserChatPresenter presenter) {
        return new QueryFreshMessagesAction(presenter);
    }

    @Override
    public void call() {

        presenter.queryFreshMessages();
    }
}
