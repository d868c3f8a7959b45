/*
 * Shows a no-title dialog offering five attachment sources and reports the tapped one to an
 * AttachmentListener as a numeric code, then dismisses. newInstance packs a hide bitmask and a
 * feature-discovery flag into the arguments. onCreateView reads them back, and each setup method
 * tests its own bit and passes the result to setupOption, which picks the icon, alpha and click
 * handling. In feature-discovery mode the mask is forced so that only the contact and vault
 * options are drawn enabled, and only the vault option is highlighted and clickable.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixderia.securechat.R;

public class AddAttachmentDialog extends DialogFragment implements View.OnClickListener {
    private AttachmentListener listener;
    private boolean featureDiscovery;

    public static AddAttachmentDialog newInstance(AttachmentListener listener, int hideOption, boolean isFeatureDiscovery) {
        AddAttachmentDialog asdp = new AddAttachmentDialog();
        // The listener lives only in this field, not in the arguments Bundle, so an instance not
        // built through newInstance has none, and onClick then only dismisses.
        asdp.setListener(listener);
        Bundle extras = new Bundle();
        // file, photo and video options are hidden during feature discovery
        int featureDiscoveryOptions = 0x7;
        // Bits used by the setup methods: 0x1 file, 0x2 photo, 0x4 video, 0x8 contact and 0x10
        // vault, where a set bit draws that option disabled. Example: 0x9 disables file and
        // contact.
        int options = isFeatureDiscovery ? featureDiscoveryOptions : hideOption;
        extras.putInt("AddAttachmentDialog.HideOption", options);
        extras.putBoolean("AddAttachmentDialog.isFeatureDiscovery", isFeatureDiscovery);
        asdp.setArguments(extras);
        return asdp;
    }

    private void setupFileOption(int hideOption, View view) {
        boolean enabled = ((hideOption & 0x1) == 0);
        setupOption(view, enabled, R.id.view_attachment_file, R.drawable.add_attachments_file, R.drawable.add_attachments_file_not_available);
    }

    private void setupOption(View v, boolean enabled, @IdRes int resource, @DrawableRes int enabledResource, @DrawableRes int disabledResource) {
        TextView option = (TextView) v.findViewById(resource);
        // enabled only chooses the icon and alpha; whether a click is handled depends only on
        // featureDiscovery and the view id.
        option.setCompoundDrawablesWithIntrinsicBounds(!enabled ? disabledResource
                : enabledResource, 0, 0, 0);
        option.setAlpha(enabled ? 1.0f : 0.5f);
        if (featureDiscovery && option.getId() == R.id.view_attachment_from_vault) {
            option.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_light));
            option.setOnClickListener(this);
        } else if (featureDiscovery && option.getId() != R.id.view_attachment_from_vault) {
            option.setOnClickListener(null);
        } else {
            option.setOnClickListener(this);
        }
    }

    private void setListener(AttachmentListener sl) {
        this.listener = sl;
    }

    private void setupPhotoOption(int hideOption, View view) {
        boolean enabled = ((hideOption & 0x2) == 0);
        setupOption(view, enabled, R.id.view_attachment_photo, R.drawable.add_attachments_photo, R.drawable.add_attachments_photo_not_available);
    }

    private void setupVideoOption(int hideOption, View view) {
        boolean enabled = ((hideOption & 0x4) == 0);
        setupOption(view, enabled, R.id.view_attachment_video, R.drawable.add_attachments_video, R.drawable.add_attachments_video_not_available);
    }

    private void setupContactOption(int hideOption, View view) {
        boolean enabled = ((hideOption & 0x8) == 0);
        setupOption(view, enabled, R.id.view_attachment_contact, R.drawable.add_attachments_share_contact, R.drawable.add_attachments_share_contact_not_available);
    }

    private void setupVaultOption(int hideOption, View view) {
        boolean supported = ((hideOption & 0x10) == 0);
        setupOption(view, supported, R.id.view_attachment_from_vault, R.drawable.ic_attach_save_to_vault, R.drawable.ic_attach_save_to_vault_not_available);
    }

    public interface AttachmentListener {
        void add(int selected);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Codes sent to the listener: file 1, photo 2, video 3, contact 4 and vault 5; a view
            // with any other id leaves 0.
            int selected = 0;
            switch (v.getId()) {

                case R.id.view_attachment_from_vault: {
                    selected = 5;
                    break;
                }
                case R.id.view_attachment_file: {
                    selected = 1;
                    break;
                }
                case R.id.view_attachment_photo: {
                    selected = 2;
                    break;
                }
                case R.id.view_attachment_video: {
                    selected = 3;
                    break;
                }
                case R.id.view_attachment_contact: {
                    selected = 4;
                    break;
                }
            }
            listener.add(selected);
        }
        // Dismisses after every click, whether or not a listener was set.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes ahead of
        // inflating and attaching the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        int hideOption = getArguments().getInt("AddAttachmentDialog.HideOption");
        // Read before the setup calls, because setupOption checks this field.
        featureDiscovery = getArguments().getBoolean("AddAttachmentDialog.isFeatureDiscovery");
        View view = inflater.inflate(R.layout.dialog_add_attachment, container, false);
        setupFileOption(hideOption, view);
        setupPhotoOption(hideOption, view);
        setupVideoOption(hideOption, view);
        setupContactOption(hideOption, view);
        setupVaultOption(hideOption, view);
        return view;

    }
}
