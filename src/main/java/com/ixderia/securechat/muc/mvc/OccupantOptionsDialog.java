/*
 * Bottom sheet listing actions for one chat room occupant. newInstance packs the occupant JID and
 * three role flags into the arguments. onCreateView reads them back and walks the layout's direct
 * children, treating TextViews as option rows and anything else as the occupant header. Each row
 * is shown or hidden from the flags and given a click listener. The static handlers below then act
 * through RoomOccupantManager or open contact details before dismissing.
 */
package com.ixderia.securechat.muc.mvc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ContactDetailsActivity;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.widget.AvatarRoundedView;

public class OccupantOptionsDialog extends BottomSheetDialogFragment {
    /**
     * Package-private so the static handlers can read it; openOccupantDetails overwrites it with
     * the normalized JID.
     */
    String occupantJid;
    boolean isSelectedUserAdmin;
    private boolean isCurrentUserAdmin, isCurrentUserOwner;

    /**
     * A non-numeric or missing tag makes Integer.valueOf throw, and tags other than 0 and 1 leave
     * the row untouched.
     */
    private void bindOptionView(final View v) {
        if(v instanceof TextView){
            TextView optionsView = ((TextView) v);
            // the tag tells which kind of option the item is: 0 = admin option, 1 = remove option
            switch (Integer.valueOf(optionsView.getTag().toString())){
                case 0:
                    setupAdminItem(optionsView);
                    break;
                case 1:
                    setupModerationItem(optionsView);
                    break;
            }
        }else {
            bindOccupantView(v);
        }
    }

    /**
     * Falls back to the raw JID for the name and to status 205 when JidUtils finds no contact for
     * it.
     */
    private void bindOccupantView(View v) {
        Contact contact = JidUtils.findContact(occupantJid);

        AvatarRoundedView avatarRoundedView = (AvatarRoundedView) v.findViewById(R.id.dialog_occupant_avatar_arv);
        TextView  occupantNameTv = (TextView) v.findViewById(R.id.dialog_occupant_name);

        avatarRoundedView.setName(contact == null?occupantJid:contact.getSortName());
        avatarRoundedView.setOnlineStatus(contact == null?205:contact.getOnlineStatus());
        occupantNameTv.setText(contact == null?occupantJid:contact.getDisplayName());
        v.setOnClickListener(
                RoomNameEditClickListener.create(this));
    }

    private void bindOptions(ViewGroup viewGroup) {
        for (int x = 0; x < viewGroup.getChildCount(); x++){
            bindOptionView(viewGroup.getChildAt(x));
        }
    }

    /**
     * Normalizes the stored JID in place, then shows a toast when it is not in the contact model
     * or otherwise opens its details screen. The dialog closes in both cases.
     */
    static void openOccupantDetails(OccupantOptionsDialog dialog, View v) {
        dialog.occupantJid = JidUtils.normalizeJid(dialog.occupantJid);
        if(SecureChat.getModel().getContactById(dialog.occupantJid) == null)
            Toast.makeText(dialog.getContext(),
                    dialog.getResources().getString(R.string.muc_settings_contact_not_in_contact_list), Toast.LENGTH_LONG).show();
        else
            ContactDetailsActivity.startForJid(dialog.getActivity(), dialog.occupantJid);
        dialog.getDialog().dismiss();
    }

    /**
     * The clicked row's id picks remove or add; any other id only dismisses.
     */
    static void toggleOccupantAdmin(OccupantOptionsDialog dialog, TextView userOptionsTextView, View v) {
        if(userOptionsTextView.getId() == R.id.dialog_occupant_remove_admin_tv)
            RoomOccupantManager.removeAdmin(dialog.occupantJid);
        else if(userOptionsTextView.getId() == R.id.dialog_occupant_add_admin_tv)
            RoomOccupantManager.addAdmin(dialog.occupantJid);
        dialog.dismiss();
    }

    public static OccupantOptionsDialog newInstance(String jid, boolean isCurrentUserAdmin, boolean isCurrentUserOwner, boolean isSelectedUserAdmin) {
        Bundle args = new Bundle();
        OccupantOptionsDialog fragment = new OccupantOptionsDialog();
        args.putString("occupant_jid", jid);
        args.putBoolean("is_current_user_admin", isCurrentUserAdmin);
        args.putBoolean("is_current_user_owner", isCurrentUserOwner);
        args.putBoolean("is_selected_user_admin", isSelectedUserAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Visibility first follows the selected user's admin state, so for an admin target only the
     * remove-admin row shows. For a viewer who is not owner the row is then forced to GONE and no
     * listener is attached.
     */
    private void setupAdminItem(TextView userOptionsTextView) {
        if(userOptionsTextView.getId() == R.id.dialog_occupant_remove_admin_tv)
            userOptionsTextView.setVisibility(!isSelectedUserAdmin?View.GONE:View.VISIBLE);
        else if(userOptionsTextView.getId() == R.id.dialog_occupant_add_admin_tv)
            userOptionsTextView.setVisibility(isSelectedUserAdmin?View.GONE:View.VISIBLE);
        if(!isCurrentUserOwner)
            userOptionsTextView.setVisibility(View.GONE);
        else
            userOptionsTextView.setOnClickListener(OccupantOptionsClickListener.create(this, userOptionsTextView));
    }

    /**
     * An admin occupant is stripped of admin status before being removed.
     */
    static void removeOccupant(OccupantOptionsDialog dialog, View v) {
        if(dialog.isSelectedUserAdmin)
            RoomOccupantManager.removeAdmin(dialog.occupantJid);
        RoomOccupantManager.removeOccupant(dialog.occupantJid);
        dialog.dismiss();
    }

    /**
     * Neither role hides the row. An admin viewer hides it for an admin target, even when also
     * owner. An owner-only viewer shows it for an admin target. In every other case the layout's
     * own visibility stays.
     */
    private void setupModerationItem(TextView userOptionsTextView) {
        if(!isCurrentUserAdmin && !isCurrentUserOwner)
            userOptionsTextView.setVisibility(View.GONE);
        else if(isCurrentUserAdmin && isSelectedUserAdmin)
            userOptionsTextView.setVisibility(View.GONE);
        else if(isCurrentUserOwner && isSelectedUserAdmin)
            userOptionsTextView.setVisibility(View.VISIBLE);

        if(isCurrentUserAdmin || isCurrentUserOwner)
            userOptionsTextView.setOnClickListener(DismissClickListener.create(this));
    }

    /**
     * Missing keys read back as null and false, so an empty bundle hides the owner and admin
     * options.
     */
    private void readArguments() {
        occupantJid = getArguments().getString("occupant_jid");// anything put in our args bundle can now be read back
        isCurrentUserAdmin = getArguments().getBoolean("is_current_user_admin");
        isCurrentUserOwner = getArguments().getBoolean("is_current_user_owner");
        isSelectedUserAdmin = getArguments().getBoolean("is_selected_user_admin");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_occupant_options, null);
        // Must precede bindOptions, since every visibility and listener choice reads the fields
        // set here.
        readArguments();

        bindOptions((ViewGroup)rootView);
        return rootView;
    }
}
