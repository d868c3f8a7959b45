/*
 * Rectangular avatar variant that fills its parent and stacks three children built in init. These
 * are a letter image holding the name, an image view that starts on the standard avatar drawable,
 * and an offline status icon pinned bottom-right. It creates no secure icon, so the base class
 * skips its secure-icon steps for this view.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixderia.securechat.R;
import com.ixderia.widget.image.LetterImageView;

public class AvatarFavoriteView extends AvatarView {

    public AvatarFavoriteView(Context context) {
        super(context);
        init();
    }

    public AvatarFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarFavoriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        FrameLayout.LayoutParams lpStandard = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams lpIcon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpIcon.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // getDimension gives pixels as a float; the cast truncates any fraction, and the same
        // inset is applied to the right and bottom edges.
        lpIcon.rightMargin = lpIcon.bottomMargin = (int) getResources().getDimension(R.dimen.standard_half_paddings);

        nameView = new LetterImageView(getContext(), null);
        nameView.setAdjustViewBounds(true);
        nameView.setLayoutParams(lpStandard);
        nameView.setOval(false);
        nameView.setTextPositionY(2.6f);

        avatarImage = new ImageView(getContext(), null);
        ((ImageView) avatarImage).setImageResource(R.drawable.chat_avatar_standard);
        avatarImage.setLayoutParams(lpStandard);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        statusIcon = new ImageView(getContext());
        statusIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        statusIcon.setImageResource(R.drawable.ic_led_offline_profile);
        statusIcon.setLayoutParams(lpIcon);

        // FrameLayout draws later children on top, so the avatar image covers the letter image and
        // the status icon sits above both; a transparent avatar lets the letters show through.
        addView(nameView, lpStandard);
        addView(avatarImage, lpStandard);
        addView(statusIcon, lpIcon);
    }


}
