/*
 * Shows a bottom sheet that mutes notifications for one contact, either with no end time or for a
 * chosen duration, or unmutes it. onCreateView inflates the sheet and registers a show listener
 * that sizes the sheet to its content. It then reads the contact jid from the arguments and marks
 * the button whose tag matches the contact's stored mute type. Every button click goes through
 * onClick to muteFor, which writes an end time and the raw type onto the contact and hands it to
 * the chat service. muteFor then tells the optional listener and dismisses the sheet. The sheet
 * should be built with newInstance, because onCreateView expects the "contact_jid" argument.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;

import java.util.Date;

public class MuteNotificationSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Looked up in setupMuteOptions, so setUnmuteVisible and muteFor can only run after the view
     * has been created.
     */
    private Button unmuteButton;
    /**
     * Both jid fields are filled from the same "contact_jid" argument; muteFor reads this one and
     * setupMuteOptions reads contactJidArg.
     */
    private String contactJid;
    private String contactJidArg;

    /**
     * The argument is the raw option passed to muteFor (0 to unmute, 1 for no end time, otherwise
     * a duration in ms), not the computed end time; muteFor ignores the returned int.
     */
    public interface MuteListener {

        /**
         * Called on mute status update
         * @param muteTime new mute time
         */
        int onMuteChanged(long muteTime);
    }

    private void setUnmuteVisible(boolean visible){
        unmuteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks only the direct children of the content container and skips any that are not Buttons.
     * Each button's tag is parsed as an integer, so every Button there needs a numeric tag. The
     * button whose tag equals the contact's stored type gets the pressed state, and every button,
     * the unmute button included, gets this fragment as its click listener.
     */
    private void setupMuteOptions(ViewGroup rootView) {

        LinearLayout contentViewGroup = (LinearLayout) rootView.findViewById(R.id.content_container_ll);

        SecureChat.getInstance();
        Contact contact = SecureChat.getModel().getContactById(contactJidArg);
        unmuteButton = (Button) contentViewGroup.findViewById(R.id.dialog_sheet_notification_unmute);

        // Hidden first, so unmute appears only when a button matches a nonzero stored type.
        setUnmuteVisible(false);

        for (int mutePositionIndex = 0; mutePositionIndex < contentViewGroup.getChildCount(); mutePositionIndex++) {
            if (!(contentViewGroup.getChildAt(mutePositionIndex) instanceof Button)) {
                continue;
            }
            Button selectedButton = (Button) contentViewGroup.getChildAt(mutePositionIndex);
            int buttonType = Integer.valueOf(selectedButton.getTag().toString());
            // A stored type of 0 means not muted, so no button is highlighted even if one has tag
            // 0.
            if (contact.getMuteNotificationType() == buttonType && contact.getMuteNotificationType() != 0L) {
                selectedButton.setPressed(true);

                setUnmuteVisible(true);
            }

            selectedButton.setOnClickListener(this);
        }

    }

    private MuteListener listener;

    /**
     * Stores the jid under "contact_jid", which onCreateView reads into both jid fields.
     */
    public static DialogFragment newInstance(String jid) {
        MuteNotificationSheetDialog muteNotificationdialogSheet = new MuteNotificationSheetDialog();
        Bundle args = new Bundle();
        args.putString("contact_jid", jid);
        muteNotificationdialogSheet.setArguments(args);
        return muteNotificationdialogSheet;
    }

    /**
     * Set mute for contact
     */
    private void muteFor(long muteTime) {
        // Looks the contact up by contactJid from the shared chat service model.
        SecureChat.getInstance();
        ChatService chatService = SecureChat.getModel();
        Date currentTime = new Date();

        Contact contact = chatService.getContactById(contactJid);

        // 0 (unmute) and 1 (muted with no end) are stored unchanged. Larger values are durations
        // turned into an epoch-millisecond end time: 3600000 at now = T stores T + 3600000.
        long requestedMuteTime = muteTime;

        if (requestedMuteTime > 1) {

            // Durations become an end time counted from now
            requestedMuteTime += currentTime.getTime();

        }
        contact.setMuteNotificationTime(requestedMuteTime);
        // The type keeps the raw option, here 3600000, so setupMuteOptions can match it against a
        // button tag the next time the sheet opens.
        contact.setMuteNotificationType(muteTime);

        // Hands the updated contact to the chat service before the listener is told and the sheet
        // closes.
        chatService.setContactState(contact, false, true);
        setUnmuteVisible(requestedMuteTime != 0);

        if (listener != null) {
            listener.onMuteChanged(muteTime);
        }

        dismiss();
    }

    /**
     * When the dialog is shown, it reads the content's height and sets it as the peek height on
     * both the content's behavior and the behavior of the root coordinator's parent. This opens
     * the whole sheet at once, and making it not hideable keeps it from being dragged away. The
     * layout root must be a CoordinatorLayout, and the content container must carry a
     * BottomSheetBehavior.
     */
    private void setupShowListener(View rootView) {

        getDialog().setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
            LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.content_container_ll);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(contentLayout);
            behavior.setHideable(false);
            BottomSheetBehavior.from((View) coordinatorLayout.getParent()).setPeekHeight(contentLayout.getHeight());
            behavior.setPeekHeight(contentLayout.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });

    }

    public void setListener(MuteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each case passes its duration in ms (1h 3600000, 4h 14400000, 12h 43200000, 1d 86400000,
        // 3d 259200000); plain mute passes 1 and unmute passes 0.
        switch (v.getId()) {
            case R.id.dialog_sheet_notification_mute:
                muteFor(1);
                break;
            case R.id.dialog_sheet_notification_mute_1h:
                muteFor(3600000L);
                break;
            case R.id.dialog_sheet_notification_mute_4h:
                muteFor(14400000L);
                break;
            case R.id.dialog_sheet_notification_mute_12h:
                muteFor(43200000L);
                break;
            case R.id.dialog_sheet_notification_mute_1d:
                muteFor(86400000L);
                break;
            case R.id.dialog_sheet_notification_mute_3d:
                muteFor(259200000L);
                break;
            case R.id.dialog_sheet_notification_unmute:
                muteFor(0L);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View muteOptionsSheet = inflater.inflate(R.layout.dialog_sheet_mute_notification, container, false);

        // Registered before the view is returned, so the listener is in place when the dialog is
        // shown.
        setupShowListener(muteOptionsSheet);

        contactJid = getArguments().getString("contact_jid");

        ButterKnife.bind(muteOptionsSheet);
        contactJidArg = getArguments().getString("contact_jid");
        // Must follow the assignment of contactJidArg, which setupMuteOptions uses to find the
        // contact.
        setupMuteOptions((ViewGroup) muteOptionsSheet);

        return muteOptionsSheet;
    }
}
