/*
 * Bound to one SettingsMessageFragment, this listener forwards every checked-state change of a
 * compound button, together with the button itself, to onSwitchChanged. That lets a single
 * instance be attached to several switches.
 */
package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

final class SettingsMessageToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingsMessageFragment settingsMessageFragment;

    private SettingsMessageToggleListener(SettingsMessageFragment fragment) {
        settingsMessageFragment = fragment;
    }


    public static CompoundButton.OnCheckedChangeListener create(SettingsMessageFragment fragment) {
        return new SettingsMessageToggleListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean value) {
        settingsMessageFragment.onSwitchChanged(view, value);
    }
}
