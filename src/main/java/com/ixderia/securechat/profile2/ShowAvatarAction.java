/*
 * Handles each emission of AccountPresenter.subscribeDisplayName's avatar URI stream. A non-null
 * URI becomes the avatar; a null emission shows the progress indicator instead.
 */
package com.ixderia.securechat.profile2;

import android.net.Uri;

import rx.functions.Action1;

final class ShowAvatarAction implements Action1 {
    private final AccountPresenter presenter;

    private ShowAvatarAction(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(AccountPresenter presenter) {
        return new ShowAvatarAction(presenter);
    }

    @Override
    public void call(Object uri) {
        if (uri != null) {

            presenter.getView().setAvatar((Uri) uri);
        } else {

            presenter.getView().showProgress();
        }
    }
}
