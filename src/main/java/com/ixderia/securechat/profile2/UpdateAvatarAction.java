/*
 * Handles each emission of the stream subscribed by EditProfilePresenter.loadAvatar. Like
 * SetPhotoAction, it stores the emitted URI in the model and shows it, with null staying null. It
 * then calls syncFirstName, so every emission also refreshes the first-name field.
 */
package com.ixderia.securechat.profile2;

import android.net.Uri;

import rx.functions.Action1;

final class UpdateAvatarAction implements Action1 {
    private final EditProfilePresenter presenter;

    private UpdateAvatarAction(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(EditProfilePresenter presenter) {
        return new UpdateAvatarAction(presenter);
    }

    @Override
    public void call(Object path) {
        presenter.model.setPhotoUri((Uri) path);
        presenter.getView().setPhoto(path != null ? presenter.model.getPhotoUri() : null);
        presenter.syncFirstName();
    }
}
