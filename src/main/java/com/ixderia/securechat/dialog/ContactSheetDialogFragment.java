/*
 * Shows a bottom sheet of actions for one contact or group chat, identified by the jid passed in
 * the arguments of `newInstance`. Each `onStart` re-reads the arguments, looks the contact up
 * through the controller and decides which actions are shown or enabled, and it dismisses the
 * sheet if no contact is found. Most actions start another screen or dialog and then dismiss the
 * sheet. Hiding a chat or contact first goes through `PinActivity`: `onActivityResult` records
 * whether the PIN step succeeded, and the next `onResume` applies the toggle and clears the flag.
 * The views are bound in `onCreateView`, so they are usable from `onStart` onward.
 */
package com.ixderia.securechat.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.calnovan.Logger;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ClearHistoryActivity;
import com.ixderia.securechat.activity.ContactDetailsActivity;
import com.ixderia.securechat.activity.ContactEditActivity;
import com.ixderia.securechat.activity.PinActivity;
import com.ixderia.securechat.adapter.viewmodel.ContactViewBinder;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.connection.DeleteContactDialog;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.fragment.HostCallback;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.widget.AvatarView;

import java8.util.Optional;

public class ContactSheetDialogFragment extends BottomSheetDialogFragment {

    @Bind(R.id.avatarview_contact)
    AvatarView avatarView;

    @Bind(R.id.textview_contact_displayname)
    TextView textviewDisplayname;

    @Bind(R.id.textview_contact_upn)
    TextView textviewUpn;

    @Bind(R.id.textview_contact_sheet_hide_chat)
    TextView textViewHideChat;

    @Bind(R.id.textview_mute_notification)
    TextView textViewMuteNotification;

    @Bind(R.id.textview_contact_sheet_hide_contact)
    TextView textViewHideContact;

    @Bind(R.id.textview_contact_sheet_edit_contact)
    TextView textViewEditContact;

    @Bind(R.id.textview_contact_sheet_delete_contact)
    TextView textViewDeleteContact;

    @Bind(R.id.textview_contact_sheet_clear_history)
    TextView textViewClearHistory;

    @Bind(R.id.action_mail_to)
    ImageButton actionMailTo;

    @Bind(R.id.action_chat_to)
    ImageButton actionChatTo;

    @Bind(R.id.action_call_to)
    ImageButton actionCallTo;

    /**
     * `jid` is set by `loadContact`, so it is null until `onStart` has run; every click handler
     * reads it.
     */
    String jid;

    private String avatarUrl;

    /**
     * `fromChat` comes from the arguments and chooses between the chat-level entries (hide chat,
     * mute) and the hide-contact entry.
     */
    private boolean fromChat;

    private String deletePrompt;

    /**
     * Set by `onActivityResult` and consumed and reset by `onResume`.
     */
    private boolean pinContactHidePassed;

    private boolean pinChatHidePassed;

    /**
     * Verifies the existing PIN if the current room has one and otherwise starts PIN setup. The
     * request code, 1800 or 1700, returns to this fragment's `onActivityResult` and tells which
     * toggle was asked for.
     */
    private void launchPinActivity(int requestCode) {
        Intent intent = getModel().getCurrentRoom().hasPin()
                ? PinActivity.createVerifyIntent(getContext(), null)
                : PinActivity.createSetupIntent(getContext());

        startActivityForResult(intent, requestCode);
    }

    /**
     * Gives null both when the fragment has no arguments and when the key is absent, because `map`
     * turns a null from `getString` into an empty `Optional`.
     */
    private String getStringArgument(String key) {
        return Optional.ofNullable(getArguments())
                .map(bundle -> bundle.getString(key))
                .orElse(null);
    }

    /**
     * Gives false when there are no arguments, and `getBoolean` also gives false for a missing
     * key.
     */
    private boolean getBooleanArgument(String key) {
        return Optional.ofNullable(getArguments())
                .map(bundle -> bundle.getBoolean(key))
                .orElse(false);
    }

    /**
     * The values go into arguments rather than fields so they come back when the system recreates
     * the fragment; the keys must match those read in `loadContact`.
     */
    public static DialogFragment newInstance(String jid, String avatarUrl, boolean fromChat) {
        DialogFragment dialogFragment = new ContactSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_JID", jid);
        args.putString("BUNDLE_AVATAR", avatarUrl);
        args.putBoolean("BUNDLE_FROM_CHAT", fromChat);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * The toast is chosen from `isHidden` as read after the `blockContact` call, and the sheet
     * closes afterwards.
     */
    private void toggleContactHidden() {
        Contact contact = getModel().getContactById(jid);
        getModel().blockContact(contact);
        int messageId = contact.isHidden()
                ? R.string.toast_contact_is_hidden
                : R.string.toast_contact_is_unhidden;
        SecureChat.getInstance().showToast(messageId);
        dismiss();
    }

    /**
     * Works like `toggleContactHidden`, but calls `unblockContact` and reads `isHiddenChat` to
     * pick the toast.
     */
    private void toggleChatHidden() {
        Contact contact = getModel().getContactById(jid);
        getModel().unblockContact(contact);
        int messageId = contact.isHiddenChat()
                ? R.string.toast_chat_is_hidden
                : R.string.toast_chat_is_unhidden;
        SecureChat.getInstance().showToast(messageId);
        dismiss();
    }

    /**
     * Inserts the app name string as the format argument of the delete prompt.
     */
    private String getDeleteContactPrompt() {
        return getString(R.string.delete_contact_promt, getString(R.string.IXDERIA_APP_SECUREPACK));
    }

    /**
     * Example: a notifiable one-to-one contact with subscribe status 105, opened from a chat. Chat
     * is enabled, so hide chat (if the contact is not hidden), mute and clear history are shown
     * and hide contact is not. Opened from the contact list, hide chat and mute disappear and hide
     * contact appears.
     */
    private void populateViews(Contact contact) {
        String displayName = contact.getSortName();
        int status = contact.getOnlineStatus();
        int subscribeStatus = contact.getSubscribeStatus();
        boolean isConference = contact.isRoom();
        // Mail can be enabled only when `SecurePackUtils` reports the mail app installed, and
        // never for a group.
        boolean is3rdparty = SecurePackUtils.isSecureEmailInstalled(getContext());
        boolean isEnabledMail = is3rdparty && !isConference;
        // Call needs all five conditions: VoIP on for the current room, subscribe status 105, VoIP
        // on for the contact, not a group, and notifiable.
        boolean isEnabledCall = getModel().getCurrentRoom().isVoipEnabled()
                && subscribeStatus == 105 && contact.isVoipEnabled()
                && !isConference && contact.isNotifiable();
        boolean isEnabledChat = subscribeStatus == 105 && contact.isNotifiable();
        deletePrompt = getString(isConference ? R.string.delete_chat_promt
                : R.string.delete_contact_promt);

        textviewDisplayname.setText(displayName);

        // Groups show no UPN line.
        textviewUpn.setVisibility(isConference ? View.GONE : View.VISIBLE);
        textviewUpn.setText(contact.getUpn());

        // The label wording is chosen from the jid's form through `JidUtils`, not from `isRoom`,
        // and picks chat or group text.
        if(!JidUtils.isConferenceJid(contact.getJid())) {
            textViewHideChat.setText(contact.isHiddenChat() ? R.string.action_unhide_chat : R.string.action_hide_chat);
        }else{
            textViewHideChat.setText(contact.isHiddenChat() ? R.string.action_unhide_group : R.string.action_hide_group);
        }

        // Hide chat needs chat enabled, opening from a chat, and a contact that is not hidden
        // itself.
        textViewHideChat.setVisibility(isEnabledChat && fromChat && !contact.isHidden()
                ? View.VISIBLE : View.GONE);

        textViewHideContact.setText(contact.isHidden() ? R.string.action_unhide_contact : R.string.action_hide_contact);
        // This condition is the opposite of mute's condition below, so exactly one of hide contact
        // and mute is shown.
        textViewHideContact.setVisibility(isEnabledChat && fromChat ? View.GONE : View.VISIBLE);

        textViewMuteNotification.setVisibility(isEnabledChat && fromChat ? View.VISIBLE : View.GONE);

        actionMailTo.setEnabled(isEnabledMail);
        actionCallTo.setEnabled(isEnabledCall);
        actionChatTo.setEnabled(isEnabledChat);

        // Clear history depends only on chat being enabled, not on where the sheet was opened.
        textViewClearHistory.setVisibility(isEnabledChat ? View.VISIBLE : View.GONE);

        textViewEditContact.setVisibility(isConference ? View.GONE : View.VISIBLE);

        textViewDeleteContact.setText(isConference ? R.string.textview_contact_sheet_delete_group
                : R.string.textview_contact_sheet_delete_contact);

        // The avatar uses the `avatarUrl` from the arguments together with the status values read
        // above.
        ContactViewBinder.setAvatarImage(avatarView, jid, displayName, avatarUrl, status, subscribeStatus,
                isConference, contact.isNotifiable());
    }

    /**
     * Runs on every `onStart`. The contact is the `first` of the controller's pair, and a null
     * pair or null `first` dismisses the sheet without touching the views.
     */
    protected void loadContact() {
        jid = getStringArgument("BUNDLE_JID");
        avatarUrl = getStringArgument("BUNDLE_AVATAR");
        fromChat = getBooleanArgument("BUNDLE_FROM_CHAT");

        Pair res = SecureChat.getController().lookupContactPair(jid);
        if (res == null || res.first == null) {
            dismiss();
        } else {
            populateViews((Contact) res.first);
        }
    }

    /**
     * Hands the fragment manager to the model so it can show its call dialog, then closes the
     * sheet.
     */
    @OnClick(R.id.action_call_to)
    void callContact() {
        getModel().showDialog(jid, getFragmentManager());
        dismiss();
    }

    /**
     * Only a host activity implementing `HostCallback` receives the request, with the contact's
     * hidden-chat flag and false. In any other activity the sheet just closes.
     */
    @OnClick(R.id.action_chat_to)
    void chatContact() {
        FragmentActivity activity = getActivity();
        Contact contact = getModel().getContactById(jid);

        if (activity instanceof HostCallback) {
            ((HostCallback) getActivity())
                    .onQueryRequested(jid, contact.isHiddenChat(), false);
        }

        dismiss();
    }

    /**
     * Without network it shows a toast and leaves the sheet open. Otherwise a non-cancelable
     * yes/no dialog appears, and only "yes" logs the jid's hash code, calls `createRoom` with the
     * jid and dismisses.
     */
    @OnClick(R.id.textview_contact_sheet_delete)
    void deleteChat() {
        if (!getModel().hasNetwork()) {
            SecureChat.getInstance().showToast(R.string.no_internet_connection);
        } else {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage(getDeleteContactPrompt())
                    .setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
                        Logger.log("RemoveContact::", "from Sheet dialog " + jid.hashCode());
                        getModel().createRoom(jid);
                        dismiss();
                    })
                    .setNegativeButton(R.string.dialog_no, null)
                    .create()
                    .show();
        }
    }

    /**
     * `DeleteContactDialog` handles the confirmation itself. The sheet is dismissed through its
     * callbacks, on cancel or on success, rather than right away.
     */
    @OnClick(R.id.textview_contact_sheet_delete_contact)
    void deleteContact() {
        new DeleteContactDialog(getContext(), new DeleteContactDialog.ContactDeleterCallback() {
            @Override
            public void onCancel() {
                ContactSheetDialogFragment.this.dismiss();
            }

            @Override
            public void onSuccess() {
                ContactSheetDialogFragment.this.dismiss();
            }
        }).deleteContact(jid);
    }

    @OnClick(R.id.textview_contact_sheet_edit_contact)
    void editContact() {
        ContactEditActivity.startEditForJid(getContext(), jid);
        dismiss();
    }

    /**
     * All model access goes through this protected method, so a subclass can override it.
     */
    protected ChatService getModel() {
        return SecureChat.getModel();
    }

    /**
     * Builds the mail intent from the contact's UPN and sort name, then closes the sheet.
     */
    @OnClick(R.id.action_mail_to)
    void mailContact() {
        Contact contact = getModel().getContactById(jid);
        startActivity(SecurePackUtils.getIxderiaIntent(getActivity(), R.string.IXDERIA_ACTION_MAIL_TO,
                contact.getUpn(), contact.getSortName()));

        dismiss();
    }

    /**
     * Each result overwrites both flags, so a cancelled PIN or any other request code clears a
     * pending toggle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1800: PIN entered for hiding the chat, 1700: PIN entered for hiding the contact
        pinChatHidePassed = requestCode == 1800 && resultCode == Activity.RESULT_OK;
        pinContactHidePassed = requestCode == 1700 && resultCode == Activity.RESULT_OK;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The title feature has to be requested before content is added to the window, which is
        // why this comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_sheet_contact, container, false);
        // Binds the fields and click listeners; any field access before this line would see null.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * Android delivers `onActivityResult` before `onResume`, so the flags are already set on
     * return from `PinActivity`. Only one toggle is applied per resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pinChatHidePassed) {
            toggleChatHidden();
            pinChatHidePassed = false;
        } else if (pinContactHidePassed) {
            toggleContactHidden();
            pinContactHidePassed = false;
        }
    }

    /**
     * Views are bound by now, so `loadContact` can fill them in.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadContact();
    }

    /**
     * The mute sheet is shown on the activity's fragment manager rather than this fragment's child
     * manager, so it stays after this sheet is dismissed.
     */
    @OnClick(R.id.textview_mute_notification)
    void requestMuteNotification() {
        MuteNotificationSheetDialog.newInstance(jid)
                .show(getActivity().getSupportFragmentManager(), "MNSD.TAG");

        dismiss();
    }

    /**
     * Nothing changes yet; the chat toggle happens in `onResume` once the PIN step reports
     * success.
     */
    @OnClick(R.id.textview_contact_sheet_hide_chat)
    void requestPinHideChat() {
        launchPinActivity(1800);
    }

    /**
     * Same as for hide chat, with request code 1700 leading to the contact toggle.
     */
    @OnClick(R.id.textview_contact_sheet_hide_contact)
    void requestPinHideContact() {
        launchPinActivity(1700);
    }

    /**
     * Opens the clear-history screen for this jid and closes the sheet.
     */
    @OnClick(R.id.textview_contact_sheet_clear_history)
    void showClearHistory() {
        ClearHistoryActivity.startWithJid(getContext(), jid);
        dismiss();
    }

    /**
     * A group jid opens room settings, started from this fragment; any other jid opens contact
     * details. The sheet closes either way.
     */
    @OnClick(R.id.layout_contact_data)
    void showContactInfo() {
        if (!JidUtils.isConferenceJid(jid)){
            ContactDetailsActivity.startForJid(getContext(), jid);
        } else{
            RoomSettingsActivity.start(ContactSheetDialogFragment.this, jid);

        }
        dismiss();
    }

}
