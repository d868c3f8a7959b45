/*
 * Lets the user mute notifications forever or for a fixed time, or unmute them, and saves the
 * choice on the account. onCreateDialog inflates the layout, takes the model's UserAccount as the
 * settings object and wires the buttons. Each click becomes a mute value, which applyMute writes
 * to the account, saves and reports to the listener before closing the dialog.
 */
package com.ixderia.securechat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.session.UserAccount;

import java.util.Date;

public class MuteNotificationDialog extends DialogFragment implements android.view.View.OnClickListener {

    /**
     * Found in setupButtons and shown only while some mute is active.
     */
    private Button unmuteButton;
    private UserAccount muteSettings;
    private MuteNotificationSheetDialog.MuteListener listener;

    private void setUnmuteVisible(boolean visible) {
        unmuteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupButtons(ViewGroup viewGroup) {
        unmuteButton = (Button) viewGroup.findViewById(R.id.dialog_notification_unmute);
        setUnmuteVisible(false);
        // Mute type 0 means unmuted, so any other stored type shows the unmute button.
        if (muteSettings.getMuteType() != 0) {
            setUnmuteVisible(true);
        }
        // Only direct children are scanned. Each Button needs a tag that parses as an integer, or
        // Integer.valueOf throws NumberFormatException, and the one whose tag equals the stored
        // mute type is shown pressed.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof Button) {
                Button button = (Button) viewGroup.getChildAt(i);
                int muteType = Integer.valueOf(button.getTag().toString());
                if (muteSettings.getMuteType() == muteType) {
                    button.setPressed(true);
                }
                button.setOnClickListener(this);
            }
        }
    }

    public static MuteNotificationDialog newInstance() {
        MuteNotificationDialog dialog = new MuteNotificationDialog();
        return dialog;
    }

    /**
     * muteItem is 0 to unmute, 1 for forever, or a duration in milliseconds. For one hour, 3600000
     * is stored as the type and muteTime becomes now plus 3600000; for 0 and 1 the time equals the
     * type.
     */
    private void applyMute(long muteItem) {
        Date date = new Date();
        long muteTime = muteItem;
        if (muteItem > 1) {  // > 1 when item is not Mute Forever.
            muteTime = date.getTime() + muteItem;
        }
        // Changes the model's account object in place; saveAccount then persists it.
        muteSettings.setMuteType(muteItem);
        muteSettings.setMuteTime(muteTime);
        SecureChat.getInstance();
        SecureChat.getModel().saveAccount();
        // The listener, when one is set, is told about the change.
        if (listener != null) {
            listener.onMuteChanged(muteItem);
        }
        setUnmuteVisible(muteItem != 0);
        dismiss();
    }

    public void setListener(MuteNotificationSheetDialog.MuteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_notification_mute:
                // 1L is the forever value, and the other cases are durations in milliseconds, for
                // example 86400000 = 24 × 3600000 for one day.
                applyMute(1L);
                break;
            case R.id.dialog_notification_mute_1h:
                applyMute(3600000L);
                break;
            case R.id.dialog_notification_mute_4h:
                applyMute(14400000L);
                break;
            case R.id.dialog_notification_mute_12h:
                applyMute(43200000L);
                break;
            case R.id.dialog_notification_mute_1d:
                applyMute(86400000L);
                break;
            case R.id.dialog_notification_mute_3d:
                applyMute(259200000L);
                break;
            case R.id.dialog_notification_unmute:
                applyMute(0L);
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mute_notification, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        SecureChat.getInstance();
        muteSettings = SecureChat.getModel().getAccount();
        setupButtons((ViewGroup) view);
        return dialog;
    }
}
