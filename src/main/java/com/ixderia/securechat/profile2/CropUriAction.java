/*
 * Handles a successful bitmap save in CropPresenter. The emitted value is cast to Uri and passed
 * to the crop view through setImageUri.
 */
package com.ixderia.securechat.profile2;

import android.net.Uri;

import rx.functions.Action1;

final class CropUriAction implements Action1 {
    private final CropPresenter presenter;

    private CropUriAction(CropPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(CropPresenter presenter) {
        return new CropUriAction(presenter);
    }

    @Override
    public void call(Object uri) {
        presenter.getView().setImageUri((Uri) uri);
    }
}
