/*
 * A single shared listener that routes every checked-state change of a compound button to the
 * static SettingsSecurityFragment.onSecurityOptionChanged, along with the button and its new
 * state.
 */
package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

final class CheckListeners implements CompoundButton.OnCheckedChangeListener {
    /**
     * It holds no state, so this one instance can serve every button.
     */
    private static final CheckListeners INSTANCE = new CheckListeners();

    private CheckListeners() {
    }

    public static CompoundButton.OnCheckedChangeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean value) {
        SettingsSecurityFragment.onSecurityOptionChanged(checkBox, value);
    }
}
