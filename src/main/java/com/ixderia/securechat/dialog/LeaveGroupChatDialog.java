/*
 * Asks the user to confirm leaving a group chat and, on confirmation, tells whichever of two
 * presenters was set to leave the room. Callers set a presenter through one of the setters after
 * newInstance, before the user confirms.
 */
package com.ixderia.securechat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixderia.securechat.R;
import com.ixderia.securechat.muc.mvc.MucRoomPresenter;
import com.ixderia.securechat.muc.mvp.MultiUserChatPresenter;

public class LeaveGroupChatDialog extends DialogFragment {

    private MucRoomPresenter mucRoomController;
    private MultiUserChatPresenter mucRoomPresenter;

    public static LeaveGroupChatDialog newInstance() {
        return new LeaveGroupChatDialog();
    }

    /**
     * The MucRoomPresenter takes precedence when both are set; with neither set, confirming does
     * nothing.
     */
    final void leave() {
        if (mucRoomController != null) {
            mucRoomController.leaveRoom();
        } else if (mucRoomPresenter != null) {
            mucRoomPresenter.leaveRoom();
        }
    }

    public void setMucRoomController(MucRoomPresenter mucRoomController) {
        this.mucRoomController = mucRoomController;
    }

    public void setMucRoomPresenter(MultiUserChatPresenter mucRoomPresenter) {
        this.mucRoomPresenter = mucRoomPresenter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button runs leave(); the negative button has no listener, so it only closes
        // the dialog.
        return new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.muc_room_settings_leave_chat_message).setPositiveButton(R.string.muc_room_settings_leave_chat_leave, (dialogInterface, which) -> leave()).setNegativeButton(R.string.muc_room_settings_leave_chat_cancel, null).create();
    }

}
