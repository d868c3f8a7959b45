/*
 * Full-size horizontal overlay that shows a spinning progress wheel next to an optional message on
 * a gray, padded background. Each constructor builds the wheel and the text view first, then
 * applies the XML attributes when given, and only then lays out and adds both children. That order
 * matters because initLayout adds views that must already exist, and the attribute pass writes
 * into the text view.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public final class ProgressView extends LinearLayout {
    private ProgressWheel progressWheel;
    private TextView mTextView;

    public ProgressView(Context context) {
        super(context);
        initWheel();
        initText();
        initLayout();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWheel();
        initText();
        applyAttributes(context, attrs);
        initLayout();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWheel();
        initText();
        applyAttributes(context, attrs);
        initLayout();
    }

    private void applyAttributes(final Context context, final AttributeSet attrs) {
        // Only the attribute at index 0 of the styleable is used: it is read as a string and shown
        // as the message, and other indices are ignored. recycle hands the TypedArray back once
        // reading is done.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusView);
        final int attrsCount = a.getIndexCount();
        for (int i = 0; i < attrsCount; ++i) {
            final int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    setText(a.getString(attr));
                    break;
            }
        }
        a.recycle();
    }

    private void initWheel() {
        final int primaryColor = ContextCompat.getColor(getContext(), R.color.primary_light);
        final int wheelSize = (int) getResources().getDimension(R.dimen.progress_wheel_size);
        // The wheel is sized to twice the progress_wheel_size dimension in each direction; for a
        // 40 px dimension it takes 80×80 px.
        final LayoutParams params = new LayoutParams(wheelSize * 2, wheelSize * 2);
        progressWheel = new ProgressWheel(getContext());
        progressWheel.setBarColor(primaryColor);
        progressWheel.spin();
        progressWheel.setLayoutParams(params);
    }

    private void initText() {
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextView = new TextView(getContext());
        mTextView.setLayoutParams(params);
    }

    private void initLayout() {
        final int standardPaddings = (int) getResources().getDimension(R.dimen.standard_paddings);
        final int lightGray = ContextCompat.getColor(getContext(), R.color.progress_background);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setPadding(standardPaddings, standardPaddings, standardPaddings, standardPaddings);
        setBackgroundColor(lightGray);
        // Being clickable lets the overlay consume taps so they do not reach the views beneath it.
        setClickable(true);
        setLayoutParams(layoutParams);
        addView(progressWheel);
        addView(mTextView);
    }

    public final void setText(@StringRes final int textRes) {
        // Resolves the string resource, keeping any styling, and delegates to the CharSequence
        // overload.
        setText(getContext().getResources().getText(textRes));
    }

    public final void setText(final CharSequence text) {
        mTextView.setText(text);
    }
}
