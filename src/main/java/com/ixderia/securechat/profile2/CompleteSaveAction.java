/*
 * Handles a successful save started by EditProfilePresenter.submitProfile. It clears the model's
 * photo, then dismisses loading and hides the saving state, reading the presenter's
 * package-visible model field.
 */
package com.ixderia.securechat.profile2;

import rx.functions.Action0;

final class CompleteSaveAction implements Action0 {
    private final EditProfilePresenter presenter;

    private CompleteSaveAction(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action0 create(EditProfilePresenter presenter) {
        return new CompleteSaveAction(presenter);
    }

    @Override
    public void call() {
        presenter.model.clearPhoto();
        presenter.getView().dismissLoading();
        presenter.getView().hideSaving();
    }
}
