/*
 * Forwards each click, with the clicked view and the dialog captured by create, to
 * OccupantOptionsDialog.removeOccupant; the private constructor makes create the only way to build
 * one.
 */
package com.ixderia.securechat.muc.mvc;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private final OccupantOptionsDialog dialog;

    public static View.OnClickListener create(OccupantOptionsDialog dialog) {
        return new DismissClickListener(dialog);
    }

    private DismissClickListener(OccupantOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        OccupantOptionsDialog.removeOccupant(dialog, v);
    }
}
