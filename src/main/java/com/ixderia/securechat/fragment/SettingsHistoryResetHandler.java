/*
 * A stateless shared RxJava callback that passes each Boolean it receives to the static
 * SettingsHistoryFragment.onHistoryReset, so it needs no fragment instance.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class SettingsHistoryResetHandler implements Action1<Boolean> {
    private static final SettingsHistoryResetHandler INSTANCE = new SettingsHistoryResetHandler();

    private SettingsHistoryResetHandler() {
    }

    public static Action1<Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Boolean item) {
        SettingsHistoryFragment.onHistoryReset(item);
    }
}
