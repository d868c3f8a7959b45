package com.ixderia.widget.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty callbacks; subclasses override onTextChanged(text, count), which gets the
 * new text and the number of characters that replaced the changed range.
 */
public class TextWatcherAdapter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChanged(s, count);
    }

    public void onTextChanged(CharSequence s, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
