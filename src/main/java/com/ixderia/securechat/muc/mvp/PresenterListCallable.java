/*
 * A Callable that returns the bound presenter's getStoredMessages result each time it is called,
 * so the read happens on whatever thread invokes call, and at that moment rather than at creation.
 */
package com.ixderia.securechat.muc.mvp;

import java.util.concurrent.Callable;

final class PresenterListCallable implements Callable {

    final private MultiUserChatPresenter presenter;

    private PresenterListCallable(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static Callable create(MultiUserChatPresenter presenter) {
        return new PresenterListCallable(presenter);
    }

    @Override
    public Object call() throws Exception {

        return presenter.getStoredMessages();
    }
}
