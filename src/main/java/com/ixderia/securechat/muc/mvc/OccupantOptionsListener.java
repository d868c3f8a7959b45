/*
 * Opens the occupant options dialog for every tapped jid, the user's own included, passing the
 * presenter's self-affiliation and self-occupant flags; RoomSettingsActivity attaches it to the
 * participants list.
 */
package com.ixderia.securechat.muc.mvc;

final class OccupantOptionsListener implements OccupantAdapter.OccupantActionListener {
    private final RoomSettingsActivity activity;

    public static OccupantAdapter.OccupantActionListener create(RoomSettingsActivity activity) {
        return new OccupantOptionsListener(activity);
    }

    private OccupantOptionsListener(RoomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOccupantAction(final String jid) {
        // The last flag is false here, where NonSelfOccupantListener passes true; both show the
        // dialog under the tag OOD.TAG.
        OccupantOptionsDialog.newInstance(jid, activity.presenter.isSelfAffiliated(),
                activity.presenter.isSelfOccupant(), false)
                .show(activity.getSupportFragmentManager(), "OOD.TAG");
    }
}
