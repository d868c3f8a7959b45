/*
 * Lists the display and exit callbacks that RoomSettingsActivity implements and passes, as itself,
 * to MucRoomPresenter's constructor: owner, online count, the three occupant lists, room name and
 * progress, and the leave, kick and missing-info exits.
 */
package com.ixderia.securechat.muc.mvc;

import java.util.List;

import org.jivesoftware.smackx.muc.Occupant;

import com.ixderia.securechat.muc.model.OccupantModel;

public interface RoomSettingsView {
    void showOwner(Occupant occupant);

    void showOnlineCount(int onlineUsers);

    void setRoomNameEditable(boolean value);

    void showProgress();

    void hideProgress();

    void showRoomName(String name);

    void finishAsLeft();

    void onKicked();

    void onNoMucInfo();

    void showParticipants(List<OccupantModel> participants);

    void showAdmins(List<OccupantModel> admins);

    void showInvited(List<OccupantModel> invited);
}
