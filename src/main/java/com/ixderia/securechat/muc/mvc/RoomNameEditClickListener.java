/*
 * Forwards each click, with the clicked view and the dialog captured by create, to
 * OccupantOptionsDialog.openOccupantDetails; the listener holds no other state.
 */
package com.ixderia.securechat.muc.mvc;

import android.view.View;

final class RoomNameEditClickListener implements View.OnClickListener {
    private final OccupantOptionsDialog dialog;

    public static View.OnClickListener create(OccupantOptionsDialog dialog) {
        return new RoomNameEditClickListener(dialog);
    }

    private RoomNameEditClickListener(OccupantOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        OccupantOptionsDialog.openOccupantDetails(dialog, v);
    }
}
