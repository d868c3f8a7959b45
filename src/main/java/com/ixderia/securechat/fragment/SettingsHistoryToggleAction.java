/*
 * A stateless shared RxJava callback that passes each Boolean status to the static
 * SettingsHistoryFragment.onHistoryToggled. Since it needs no fragment reference, one instance
 * serves every subscriber.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class SettingsHistoryToggleAction implements Action1<Boolean> {
    private static final SettingsHistoryToggleAction INSTANCE = new SettingsHistoryToggleAction();

    private SettingsHistoryToggleAction() {
    }

    public static Action1<Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Boolean status) {
        SettingsHistoryFragment.onHistoryToggled(status);
    }
}
