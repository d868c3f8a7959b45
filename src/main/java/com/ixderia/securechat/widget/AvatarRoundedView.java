/*
 * Round avatar variant with four stacked children built in init. The oval letter image and the
 * CircleImageView are both a fixed square of contacts_icon_size. An offline status icon sits at
 * bottom-right and a secure-contact icon at top-left. Because secureIcon is set here, the base
 * class's secure-icon updates apply to this view.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixderia.securechat.R;
import com.ixderia.widget.image.CircleImageView;
import com.ixderia.widget.image.LetterImageView;

public class AvatarRoundedView extends AvatarView {

    public AvatarRoundedView(Context context) {
        super(context);
        init();
    }

    public AvatarRoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarRoundedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The dimension is cast from float pixels, so fractions are truncated; width and height
        // share the value to keep the shape square.
        int iconSize = (int) getResources().getDimension(R.dimen.contacts_icon_size);
        FrameLayout.LayoutParams lpStandard = new FrameLayout.LayoutParams(iconSize, iconSize);
        FrameLayout.LayoutParams lpStatus = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpStatus.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        FrameLayout.LayoutParams lpSecure = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpSecure.gravity = Gravity.TOP | Gravity.LEFT;

        nameView = new LetterImageView(getContext(), null);
        nameView.setAdjustViewBounds(true);
        nameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Oval letters match the circular avatar, so the letter image also looks round whenever
        // the avatar above it is transparent.
        nameView.setOval(true);
        nameView.setLayoutParams(lpStandard);

        avatarImage = new CircleImageView(getContext(), null);
        ((CircleImageView) avatarImage).setImageResource(R.drawable.chat_avatar_standard);
        avatarImage.setLayoutParams(lpStandard);

        statusIcon = new ImageView(getContext());
        statusIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        statusIcon.setImageResource(R.drawable.ic_led_offline_profile);
        statusIcon.setLayoutParams(lpStatus);

        secureIcon = new ImageView(getContext());
        secureIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        secureIcon.setImageResource(R.drawable.ic_chat_secure_contact);
        secureIcon.setLayoutParams(lpSecure);

        // Add order fixes drawing order: the circular avatar covers the letter image, and both
        // icons are drawn over them, the secure icon last.
        addView(nameView, lpStandard);
        addView(avatarImage, lpStandard);
        addView(statusIcon, lpStatus);
        addView(secureIcon, lpSecure);
    }


}
