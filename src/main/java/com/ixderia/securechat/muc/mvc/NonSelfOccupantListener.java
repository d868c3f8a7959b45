/*
 * Opens the occupant options dialog for a tapped occupant unless the jid is the signed-in
 * account's login; RoomSettingsActivity attaches it to the admins list.
 */
package com.ixderia.securechat.muc.mvc;

final class NonSelfOccupantListener implements OccupantAdapter.OccupantActionListener {
    private final RoomSettingsActivity activity;

    public static OccupantAdapter.OccupantActionListener create(RoomSettingsActivity activity) {
        return new NonSelfOccupantListener(activity);
    }

    private NonSelfOccupantListener(RoomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOccupantAction(final String jid) {
        // The comparison is exact String equality, so a jid that differs from the login only in
        // case or resource still opens the dialog; the last flag is true here and false in
        // OccupantOptionsListener.
        if (!jid.equals(activity.account.getLogin())) {
            OccupantOptionsDialog.newInstance(jid, activity.presenter.isSelfAffiliated(),
                    activity.presenter.isSelfOccupant(), true)
                    .show(activity.getSupportFragmentManager(), "OOD.TAG");
        }
    }
}
