/*
 * Rx subscribe hook that empties the presenter's search results and resets its index, so each new
 * search starts without the previous query's matches.
 */
package com.ixderia.securechat.muc.mvp;

import rx.functions.Action0;

final class ResetSearchAction implements Action0 {
    private final MultiUserChatPresenter presenter;

    private ResetSearchAction(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 create(MultiUserChatPresenter presenter) {
        return new ResetSearchAction(presenter);
    }

    @Override
    public void call() {
        presenter.clearSearch();
    }
}
