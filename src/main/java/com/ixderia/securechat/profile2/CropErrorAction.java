/*
 * Handles a failed bitmap load in CropPresenter. The throwable is ignored and the view's onError
 * is called, the same outcome as an intent with no image.
 */
package com.ixderia.securechat.profile2;

import rx.functions.Action1;

final class CropErrorAction implements Action1 {
    private final CropPresenter presenter;

    private CropErrorAction(CropPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(CropPresenter presenter) {
        return new CropErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.getView().onError();
    }
}
