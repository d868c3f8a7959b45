/*
 * Handles a failed bitmap save in CropPresenter. The throwable is ignored and only the view's
 * onError is called, as CropErrorAction does for loads.
 */
package com.ixderia.securechat.profile2;

import rx.functions.Action1;

final class CropFailureAction implements Action1 {
    private final CropPresenter presenter;

    private CropFailureAction(CropPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(CropPresenter presenter) {
        return new CropFailureAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.getView().onError();
    }
}
