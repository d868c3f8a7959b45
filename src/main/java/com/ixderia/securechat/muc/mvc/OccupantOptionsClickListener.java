/*
 * On click, calls OccupantOptionsDialog.toggleOccupantAdmin with the dialog and TextView captured
 * by create plus the view actually clicked, so the handler receives a fixed TextView and the
 * clicked view, which may differ.
 */
package com.ixderia.securechat.muc.mvc;

import android.view.View;
import android.widget.TextView;

final class OccupantOptionsClickListener implements View.OnClickListener {
    private final OccupantOptionsDialog dialog;
    private final TextView view;

    public static View.OnClickListener create(OccupantOptionsDialog dialog, TextView view) {
        return new OccupantOptionsClickListener(dialog, view);
    }

    private OccupantOptionsClickListener(OccupantOptionsDialog dialog, TextView view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        OccupantOptionsDialog.toggleOccupantAdmin(dialog, view, v);
    }
}
