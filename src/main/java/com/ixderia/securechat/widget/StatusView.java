/*
 * Row composite showing an icon, a title and a check mark, inflated from a layout, with XML
 * attributes for the icon and the title. The constructors inflate the children before applying
 * attributes because the setters write into those child views. The title color follows whichever
 * of setChecked and setEnabled was called last, and setChecked also shows or hides the check mark.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.securechat.R;

public class StatusView extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;
    private ImageView checkView;

    public StatusView(Context context) {
        super(context);
        init();
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttributes(context, attrs);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        applyAttributes(context, attrs);
    }

    private void applyAttributes(final Context context, final AttributeSet attrs) {
        // Index 0 of the styleable is read as a drawable for the icon and index 1 as the title
        // string; any other index is skipped.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusView);
        final int attrsCount = a.getIndexCount();

        for (int i = 0; i < attrsCount; ++i) {
            final int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    setImage(a.getDrawable(attr));
                    break;
                case 1:
                    setTilte(a.getString(attr));
                    break;
            }
        }
        a.recycle();
    }

    private void init() {
        // With this view as root, the inflated children are attached here, so findViewById on the
        // returned view finds them.
        final View view = inflate(getContext(), R.layout.view_status_composite, this);
        titleView = (TextView) view.findViewById(R.id.textview_statuscompound_title);
        iconView = (ImageView) view.findViewById(R.id.imageview_statuscompound_image);
        checkView = (ImageView) view.findViewById(R.id.imageview_statuscompound_check);
    }

    private void setTextColor(final boolean enabled) {
        // Maps true to text_enabled and false to text_disabled; both setChecked and setEnabled go
        // through it.
        final int textStatusColor = ContextCompat.getColor(getContext(),
                enabled ? R.color.text_enabled : R.color.text_disabled);

        titleView.setTextColor(textStatusColor);
    }

    public void setChecked(boolean checked) {
        setTextColor(checked);
        // GONE rather than INVISIBLE, so an unchecked row gives up the check mark's space.
        checkView.setVisibility(checked? View.VISIBLE: View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setTextColor(enabled);
    }

    public void setImage(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setTilte(CharSequence title) {
        titleView.setText(title);
    }
}
