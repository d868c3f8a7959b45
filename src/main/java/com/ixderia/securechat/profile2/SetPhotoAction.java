/*
 * Handles each emission of the photo stream subscribed by refreshAvatar. The emitted URI is stored
 * in the model, then the view shows the model's stored URI, or null when the emission was null.
 */
package com.ixderia.securechat.profile2;

import android.net.Uri;

import rx.functions.Action1;

final class SetPhotoAction implements Action1 {
    private final EditProfilePresenter presenter;

    private SetPhotoAction(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(EditProfilePresenter presenter) {
        return new SetPhotoAction(presenter);
    }

    @Override
    public void call(Object path) {
        presenter.model.setPhotoUri((Uri) path);
        presenter.getView().setPhoto(path != null ? presenter.model.getPhotoUri() : null);
    }
}
