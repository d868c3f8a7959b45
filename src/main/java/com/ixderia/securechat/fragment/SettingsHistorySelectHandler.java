/*
 * An RxJava callback bound to one SettingsHistoryFragment that calls showTtlDialog with each
 * Integer it receives. create returns a raw Action1, so the compiler does not check the Integer
 * type for callers.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class SettingsHistorySelectHandler
    implements Action1<Integer> {

    private final SettingsHistoryFragment settingsHistoryFragment;

    private SettingsHistorySelectHandler(SettingsHistoryFragment fragment) {
        settingsHistoryFragment = fragment;
    }

    public static Action1 create(SettingsHistoryFragment fragment) {
        return new SettingsHistorySelectHandler(fragment);
    }

    @Override
    public void call(Integer val) {
        this.settingsHistoryFragment.showTtlDialog(val);
    }
}
