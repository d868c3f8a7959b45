package com.ixderia.securechat.fragment;

import android.view.View;

/**
 * Handle click events for the message settings screen.
 */
final class SettingsMessageClickListener implements View.OnClickListener {

    /**
     * The SettingsMessageFragment for which we will respond.
     */
    private final SettingsMessageFragment settingsMessageFragment;

    /** Binds the listener to the given fragment. */
    private SettingsMessageClickListener(SettingsMessageFragment settingsMessageFragment) {
        this.settingsMessageFragment = settingsMessageFragment;
    }


    /**
     * One listener can serve several views, and the fragment distinguishes them by the view passed
     * in. A new instance is made per call.
     */
    public static View.OnClickListener create(SettingsMessageFragment fragment) {
        return new SettingsMessageClickListener(fragment);
    }


    @Override
    public void onClick(View view) {
        settingsMessageFragment.onViewClicked(view);
    }
}
