/*
 * A Callable that returns the bound presenter's getUnreadCount on each call; the count is read
 * when call runs, not when the Callable is created, so every call reads it afresh.
 */
package com.ixderia.securechat.muc.mvp;

import java.util.concurrent.Callable;

final class PresenterValueCallable implements Callable {

    final private MultiUserChatPresenter presenter;

    private PresenterValueCallable(MultiUserChatPresenter presenter) {
        this.presenter = presenter;
    }

    public static Callable create(MultiUserChatPresenter presenter) {
        return new PresenterValueCallable(presenter);
    }

    @Override
    public Object call() throws Exception {
        return presenter.getUnreadCount();
    }
}
