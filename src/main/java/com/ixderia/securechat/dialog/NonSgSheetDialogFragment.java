/*
 * Shows a contact's display name, UPN and avatar in a bottom sheet, with a button to mail the
 * contact. newInstance stores the jid and avatar URL as arguments, and onCreateView inflates the
 * sheet and binds its views through the generated binder. onStart calls loadContact, which reads
 * the arguments, looks up the contact through the controller and fills the views, or dismisses the
 * sheet if there is no contact. Tapping the mail button opens a mail intent for the contact's UPN.
 * Tapping the contact area opens contact details, or room settings for a conference jid. Both tap
 * handlers dismiss the sheet afterwards.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ContactDetailsActivity;
import com.ixderia.securechat.adapter.viewmodel.ContactViewBinder;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.widget.AvatarView;

import java8.util.Optional;

/**
 * This class shows non-sg contact in a sheet bottom dialog
 * NonSgSheetDialogFragment.java
 */

public class NonSgSheetDialogFragment extends BottomSheetDialogFragment {

    public static DialogFragment newInstance(String contactJid, String avatarUrl) {
        NonSgSheetDialogFragment nonSgSheetDialogFragment = new NonSgSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NON_SG_BUNDLE_JID", contactJid);
        bundle.putString("NON_SG_BUNDLE_AVATAR", avatarUrl);
        nonSgSheetDialogFragment.setArguments(bundle);
        return nonSgSheetDialogFragment;
    }

    /**
     * Returns null, without throwing, when the fragment has no arguments or the key is absent.
     */
    private String getBundleString(String string) {
        return Optional.ofNullable(getArguments())
                .map(bundle -> bundle.getString(string))
                .orElse(null);
    }

    /**
     * Set in loadContact, so the click handlers rely on onStart having run.
     */
    private String jid;

    private String avatarUrl;

    @Bind(R.id.avatarview_contact)
    AvatarView avatarView;

    @Bind(R.id.textview_contact_displayname)
    TextView textviewDisplayname;

    @Bind(R.id.textview_contact_upn)
    TextView textViewUpn;

    @Bind(R.id.action_mail_to)
    Button actionMailTo;

    /**
     * The mail button is enabled only when SecurePackUtils reports the secure email app installed.
     * The avatar call reads the jid and avatarUrl fields, so loadContact sets those fields first.
     */
    private void bindContact(Contact contact) {
        String displayName = contact.getSortName();
        int presenceImageId = contact.getOnlineStatus();
        int subscribeStatus = contact.getSubscribeStatus();
        boolean secureEmailInstalled = SecurePackUtils.isSecureEmailInstalled(getContext());
        textviewDisplayname.setText(displayName);
        textViewUpn.setVisibility(View.VISIBLE);
        textViewUpn.setText(contact.getUpn());
        actionMailTo.setEnabled(secureEmailInstalled);
        ContactViewBinder.setAvatarImage(avatarView, jid, displayName, avatarUrl, presenceImageId,subscribeStatus, false, contact.isNotifiable());
    }

    /**
     * Runs on every onStart, so the arguments are read again and the views refilled each time the
     * sheet comes back to the foreground.
     */
    protected void loadContact() {
        jid = getBundleString("NON_SG_BUNDLE_JID");
        avatarUrl = getBundleString("NON_SG_BUNDLE_AVATAR");
        // Uses a raw Pair whose first element is cast to Contact; a null pair or a null first
        // element closes the sheet without binding anything.
        Pair contactChatPair = SecureChat.getController().lookupContactPair(jid);
        if (contactChatPair == null || contactChatPair.first == null) {
            dismiss();
            return;
        }
        bindContact((Contact) contactChatPair.first);
    }

    protected ChatService getModel() {
        return SecureChat.getModel();
    }

    @OnClick(R.id.action_mail_to)
    void mailContact() {
        // Fetches the contact again by jid from the chat service model instead of reusing the pair
        // found in loadContact.
        Contact contact = getModel().getContactById(jid);
        startActivity(
                SecurePackUtils.getIxderiaIntent(
                        getActivity(),
                        R.string.IXDERIA_ACTION_MAIL_TO,
                        contact.getUpn(),
                        contact.getSortName())
        );
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the window gets its content, so this comes
        // before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_sheet_non_sg_contact, container, false);
        // Fills the @Bind fields and wires the two @OnClick handlers through the generated view
        // binder.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContact();
    }

    @OnClick(R.id.layout_contact_data)
    void showContactInfo() {
        // Conference jids open room settings and all others open contact details; the sheet is
        // dismissed after either.
        if (!JidUtils.isConferenceJid(jid)) {
            ContactDetailsActivity.startForJid(getContext(), jid);
        } else {
            RoomSettingsActivity.start(this, jid);
        }
        dismiss();
    }
}
