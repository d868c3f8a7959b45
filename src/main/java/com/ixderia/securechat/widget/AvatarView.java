/*
 * Base avatar widget whose subclasses create the letter, image, status and optional secure
 * children in their constructors. Callers then drive those children through updateView or the
 * individual setters. updateView applies name, avatar, online status and secure state in that
 * order. The order matters because the secure step may hide the status icon that the online step
 * has just shown. Null or empty inputs leave the current name or image in place.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixderia.securechat.R;
import com.ixderia.widget.image.LetterImageView;
import com.squareup.picasso.Picasso;

public abstract class AvatarView extends FrameLayout {

    /**
     * Shared transparent drawable used while a remote avatar loads and when it fails, exposing the
     * letter image beneath.
     */
    public static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    protected ImageView avatarImage;
    protected LetterImageView nameView;
    protected ImageView statusIcon;
    /**
     * Only some subclasses create this, so every use checks for null.
     */
    protected ImageView secureIcon;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void hideStatusIcon () {
        statusIcon.setVisibility(View.GONE);
    }

    private void setDefaultAvatar() {
        setAvatar(ContextCompat.getDrawable(getContext(), R.drawable.ic_group_chat));
    }

    public void updateView(String userName, int onlineStatus, int secureState, boolean isSecure) {
        updateView(userName, null, onlineStatus, secureState, isSecure);
    }

    public void updateView(String name, Drawable avatar, int onlineStatus, int secureState, boolean isSecure) {
        setName(name);
        setAvatar(avatar);
        setOnlineStatus(onlineStatus);
        updateSecureIcon(secureState, isSecure);
    }

    public void setStatusIconHidden(boolean hidden) {
        statusIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * If the contact is not secure, or the state is unlisted, both icons are hidden and the
     * description is cleared. Codes 103 and 104 show the invited icon and hide status. Code 105
     * shows the secure-contact icon and leaves status as it is. Code 106 shows the rejected icon
     * and hides status.
     */
    public void updateSecureIcon(int secureState, boolean isSecure) {
        if (secureIcon == null) {
            return;
        }
        if (!isSecure) {
            secureIcon.setVisibility(View.GONE);
            secureIcon.setContentDescription("");
            hideStatusIcon();
            return;
        }

        int drawableId;
        switch (secureState) {
            case 103:
            case 104:
                secureIcon.setContentDescription("ic_chat_secure_contact_invited");
                drawableId = R.drawable.ic_chat_secure_contact_invited;
                hideStatusIcon();
                break;
            case 105:
                secureIcon.setContentDescription("ic_chat_secure_contact");
                drawableId = R.drawable.ic_chat_secure_contact;
                break;
            case 106:
                secureIcon.setContentDescription("ic_invitation_rejected");
                drawableId = R.drawable.ic_invitation_rejected;
                hideStatusIcon();
                break;
            default:
                secureIcon.setVisibility(View.GONE);
                secureIcon.setContentDescription("");
                hideStatusIcon();
                return;
        }

        secureIcon.setVisibility(View.VISIBLE);
        secureIcon.setImageResource(drawableId);
    }

    /**
     * A null drawable is ignored, so updateView without an avatar keeps whatever image is already
     * shown.
     */
    public void setAvatar(Drawable avatar) {
        if (avatar != null) {
            avatarImage.setImageDrawable(avatar);
        }
    }

    /**
     * The image is cleared first so the previous avatar is not left visible while Picasso loads
     * the new one; on failure it stays transparent.
     */
    public void setAvatar(Uri uri) {
        avatarImage.setImageDrawable(TRANSPARENT_DRAWABLE);
        Picasso.with(avatarImage.getContext())
                .load(uri)
                .error(TRANSPARENT_DRAWABLE)
                .into(avatarImage);
    }

    /**
     * Null or empty names leave the previous text.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
    }

    /**
     * Codes 201 to 204 pick the online, away or do-not-disturb LED and refresh the letter
     * background. Code 205 shows offline and turns the background light grey. Any other code shows
     * the away LED with the background untouched. The icon is always made visible.
     */
    public void setOnlineStatus(int onlineStatus) {
        int drawableId;
        switch (onlineStatus) {
            case 201:
                drawableId = R.drawable.ic_led_online_profile;
                nameView.updateBackColor();
                break;
            case 202:
                drawableId = R.drawable.ic_led_away_profile;
                nameView.updateBackColor();
                break;
            case 204:
                drawableId = R.drawable.ic_led_away_profile;
                nameView.updateBackColor();
                break;
            case 203:
                drawableId = R.drawable.ic_led_dont_disturb_profile;
                nameView.updateBackColor();
                break;
            case 205:
                drawableId = R.drawable.ic_led_offline_profile;
                nameView.setBackColor(Color.LTGRAY);
                break;
            default:
                drawableId = R.drawable.ic_led_away_profile;
                break;
        }
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(drawableId);
    }

    /**
     * Resets to the group-chat drawable and hides both icons, but leaves the letter image's text
     * as it was.
     */
    public void reset() {
        setDefaultAvatar();
        statusIcon.setVisibility(View.GONE);
        if (secureIcon != null) {
            secureIcon.setVisibility(View.GONE);
        }
    }
}
