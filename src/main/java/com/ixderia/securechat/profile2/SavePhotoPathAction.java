/*
 * Handles each successful camera upload in EditProfilePresenter. Each emitted String goes to
 * savePhotoPath, so the network check, the saving indicator and the model save all run for every
 * emission.
 */
package com.ixderia.securechat.profile2;

import rx.functions.Action1;

final class SavePhotoPathAction implements Action1 {
    private final EditProfilePresenter presenter;

    private SavePhotoPathAction(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(EditProfilePresenter presenter) {
        return new SavePhotoPathAction(presenter);
    }

    @Override
    public void call(Object fileName) {
        presenter.savePhotoPath((String) fileName);
    }
}
