/*
 * Handles a failed save from EditProfilePresenter.submitProfile. The throwable is ignored, a
 * generic error message is shown and loading is dismissed; the photo is not cleared and hideSaving
 * is not called.
 */
package com.ixderia.securechat.profile2;

import com.ixderia.securechat.R;

import rx.functions.Action1;

final class ShowErrorAction implements Action1 {
    private final EditProfilePresenter presenter;

    private ShowErrorAction(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(EditProfilePresenter presenter) {
        return new ShowErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.getView().showMessage(R.string.error);
        presenter.getView().dismissLoading();
    }
}
