/*
 * Handles a successful bitmap load in CropPresenter. Each emitted value is cast to Bitmap and
 * handed to the crop view through setBitmap.
 */
package com.ixderia.securechat.profile2;

import android.graphics.Bitmap;

import rx.functions.Action1;

final class CropBitmapAction implements Action1 {
    private final CropPresenter presenter;

    private CropBitmapAction(CropPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(CropPresenter presenter) {
        return new CropBitmapAction(presenter);
    }

    @Override
    public void call(Object bitmap) {
        presenter.getView().setBitmap((Bitmap) bitmap);
    }
}
