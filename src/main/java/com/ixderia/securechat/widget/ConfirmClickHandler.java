/*
 * Click listener for the keyboard's confirm button. It notifies the keyboard's interaction
 * listener first and its confirm listener second, skipping whichever is null. Both fields are read
 * at click time, so listeners set after this handler was created still get the click.
 */
package com.ixderia.securechat.widget;

import android.view.View;

final class ConfirmClickHandler implements View.OnClickListener {
    private final PinKeyboardView keyboard;

    private ConfirmClickHandler(PinKeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    public static View.OnClickListener create(PinKeyboardView keyboard) {
        return new ConfirmClickHandler(keyboard);
    }

    @Override
    public void onClick(View view) {
        if (keyboard.keyboardListener != null) {
            keyboard.keyboardListener.onConfirm();
        }
        if (keyboard.confirmListener != null) {
            keyboard.confirmListener.onConfirm();
        }
    }
}
