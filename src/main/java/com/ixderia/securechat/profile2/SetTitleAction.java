/*
 * Handles each emission of AccountPresenter.subscribeAvatar's display-name stream. Each value is
 * cast to String and shown as the view's status text.
 */
package com.ixderia.securechat.profile2;

import rx.functions.Action1;

final class SetTitleAction implements Action1 {
    private final AccountPresenter presenter;

    private SetTitleAction(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(AccountPresenter presenter) {
        return new SetTitleAction(presenter);
    }

    @Override
    public void call(Object title) {
        presenter.getView().setStatusText((String) title);
    }
}
