/*
 * Bound to one SettingsNotificationFragment, this listener forwards each checked-state change of a
 * compound button to that fragment's onSwitchChanged. It passes the button itself, so the fragment
 * can tell which switch moved, and one instance may serve several switches.
 */
package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsNotificationFragment settingsNotificationFragment;

    private NotificationSwitchListener(SettingsNotificationFragment fragment) {
        settingsNotificationFragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(SettingsNotificationFragment fragment) {
        return new NotificationSwitchListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean value) {
        settingsNotificationFragment.onSwitchChanged(view, value);
    }
}
