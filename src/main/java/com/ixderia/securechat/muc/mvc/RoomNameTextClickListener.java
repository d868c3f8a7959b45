/*
 * Switches RoomSettingsActivity into room-name editing by calling setRoomNameEditing(true); the
 * activity installs it on the name text only when setRoomNameEditable(true) is called and removes
 * it on false.
 */
package com.ixderia.securechat.muc.mvc;

import android.view.View;

final class RoomNameTextClickListener implements View.OnClickListener {
    private final RoomSettingsActivity activity;

    public static View.OnClickListener create(RoomSettingsActivity activity) {
        return new RoomNameTextClickListener(activity);
    }

    private RoomNameTextClickListener(RoomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setRoomNameEditing(true);
    }
}
