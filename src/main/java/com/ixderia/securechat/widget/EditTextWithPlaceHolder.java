/*
 * EditText that shows its placeholder as real, coloured text instead of a hint, tracked by
 * showingPlaceHolder. A TextWatcher swaps between the two: an emptied field gets the placeholder,
 * and typing while it shows cuts the placeholder away and keeps the typed prefix.
 * onSelectionChanged pins the caret at 0 meanwhile, which that prefix cut relies on. While the
 * placeholder shows, getText returns the placeholder itself.
 */
package com.ixderia.securechat.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.ixderia.securechat.R;

public class EditTextWithPlaceHolder extends EditText {
    private boolean usePlaceHolder = true;
    /**
     * Set before each setText in updatePlaceHolder and stripPlaceHolder, so the watcher callback
     * that setText triggers already sees the new state.
     */
    private boolean showingPlaceHolder;
    private Spannable placeHolderText;
    /**
     * Stays 0 unless set by an attribute or setPlaceHolderColor.
     */
    private int placeHolderColor;

    public EditTextWithPlaceHolder(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public EditTextWithPlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EditTextWithPlaceHolder(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditTextWithPlaceHolder(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No placeholder keeps the flag clear. A showing placeholder with changed text
                // means the user typed. Not showing and now empty means the user erased
                // everything.
                if (placeHolderText == null) {
                    showingPlaceHolder = false;
                } else if (showingPlaceHolder && !s.toString().equals(placeHolderText.toString())) {
                    stripPlaceHolder(s);
                } else if (!showingPlaceHolder && s.length() == 0 && isUsePlaceHolder()) {
                    updatePlaceHolder();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.EditTextWithPlaceHolder, 0, 0);

            CharSequence cs = a.getText(1);

            // The colour, defaulting to the hint colour, is stored before setPlaceHolderText
            // below, which bakes it into the span.
            placeHolderColor = a.getColor(0, getHintTextColors().getDefaultColor());

            a.recycle();

            if (cs != null && cs.length() > 0) {
                setPlaceHolderText(cs.toString());
            }
        }
    }

    /**
     * Keeps the first (length minus placeholder length) characters. With placeholder "Name" and
     * the caret at 0, typing J gives "JName", delta 1, so the text becomes "J" with the caret
     * after it. A shorter text, where delta is below 0, is kept whole.
     */
    private void stripPlaceHolder(CharSequence s) {
        if (showingPlaceHolder && placeHolderText != null) {
            showingPlaceHolder = false;
            int delta = s.length() - placeHolderText.length();
            int len;
            if (delta < 0 || delta > s.length()) {
                len = s.length();
            } else {
                len = delta;
            }

            setText(s.subSequence(0, len));
            setSelection(len, len);
        }
    }

    private int getPlaceHolderColor() {
        return placeHolderColor;
    }

    /**
     * Without a placeholder, or with the feature off, it empties the field. The watcher then sees
     * empty text, but the null check or the disabled flag stops it from recursing.
     */
    private void updatePlaceHolder() {
        if (placeHolderText != null && isUsePlaceHolder()) {
            showingPlaceHolder = true;
            setText(placeHolderText);
        } else {
            showingPlaceHolder = false;
            setText("");
        }
    }

    public Spannable getPlaceHolderText() {
        return placeHolderText;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Log.d("EditTextWithPlaceHolder", "onSelectionChanged (" + selStart + ", " + selEnd + ")");
        // Any caret move away from 0 is undone, keeping insertions in front of the placeholder.
        if (showingPlaceHolder && (selStart > 0 || selEnd > 0)) {
            setSelection(0, 0);
        }
    }

    /**
     * Rebuilds the span so the new colour applies to the current placeholder.
     */
    public void setPlaceHolderColor(int color) {
        placeHolderColor = color;
        if (placeHolderText != null) {
            setPlaceHolderText(placeHolderText.toString());
        }
    }


    public void setPlaceHolderText(int placeHolder) {
        setPlaceHolderText(getContext().getString(placeHolder));
    }

    /**
     * Empty input removes the placeholder. The field is refreshed only when empty or showing the
     * old placeholder, so this call does not overwrite typed text.
     */
    public void setPlaceHolderText(String placeHolder) {
        if (TextUtils.isEmpty(placeHolder)) {
            placeHolderText = null;
        } else {
            Spannable sp = new SpannableStringBuilder(placeHolder);
            sp.setSpan(new ForegroundColorSpan(getPlaceHolderColor()), 0, placeHolder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            placeHolderText = sp;
        }

        if (TextUtils.isEmpty(getText().toString()) || showingPlaceHolder) {
            updatePlaceHolder();
        }
    }

    /**
     * Only a real change acts; disabling strips the placeholder only if it is currently shown.
     */
    public void setUsePlaceHolder(boolean usePlaceHolder) {
        if (this.usePlaceHolder != usePlaceHolder) {
            this.usePlaceHolder = usePlaceHolder;
            if (usePlaceHolder) {
                updatePlaceHolder();
            } else {
                stripPlaceHolder(getText());
            }
        }
    }

    public boolean isUsePlaceHolder() {
        return usePlaceHolder;
    }
}
