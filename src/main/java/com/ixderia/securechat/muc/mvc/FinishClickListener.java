/*
 * Calls finish on the captured RoomSettingsActivity for any click; the activity installs it as the
 * toolbar navigation listener, so the up arrow ends the screen without setting a result.
 */
package com.ixderia.securechat.muc.mvc;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    private final RoomSettingsActivity activity;

    public static View.OnClickListener create(RoomSettingsActivity activity) {
        return new FinishClickListener(activity);
    }

    private FinishClickListener(RoomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
