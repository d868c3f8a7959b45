/*
 * Click listener attached to each digit key that hands the clicked view back to the keyboard's
 * onKeyClick, which reads the digit from the key's current label.
 */
package com.ixderia.securechat.widget;

import android.view.View;

final class KeyClickHandler implements View.OnClickListener {
    private final PinKeyboardView keyboard;

    private KeyClickHandler(PinKeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    public static View.OnClickListener create(final PinKeyboardView keyboard) {
        return new KeyClickHandler(keyboard);
    }

    @Override
    public void onClick(View keyView) {
        keyboard.onKeyClick(keyView);
    }
}
