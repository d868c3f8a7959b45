package com.ixderia.securechat.profile2;

import rx.functions.Action1;

/**
 * Success callback for uploadPhoto. The emitted item must be a String, or the cast throws.
 */
final class SaveNameAction implements Action1 {
    private final EditProfilePresenter presenter;

    private SaveNameAction(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(EditProfilePresenter presenter) {
        return new SaveNameAction(presenter);
    }

    @Override
    public void call(Object fileName) {
        presenter.saveFirstName((String) fileName);
    }
}
