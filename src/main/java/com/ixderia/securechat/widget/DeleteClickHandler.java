/*
 * Click listener for the keyboard's delete key. It first reports the deletion to the keyboard's
 * interaction listener. Then, only if an edit text has been bound, it edits that field through the
 * keyboard's input connection.
 */
package com.ixderia.securechat.widget;

import android.text.TextUtils;
import android.view.View;

final class DeleteClickHandler implements View.OnClickListener {
    private final PinKeyboardView keyboard;

    private DeleteClickHandler(PinKeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    public static View.OnClickListener create(final PinKeyboardView keyboard) {
        return new DeleteClickHandler(keyboard);
    }

    @Override
    public void onClick(View keyView) {
        if (keyboard.keyboardListener != null) {
            keyboard.keyboardListener.onDelete();
        }
        if (keyboard.inputConnection != null) {
            // With flags 0 the selection comes back as plain text, or null when nothing is
            // selected; TextUtils.isEmpty treats null and empty alike. Committing "" over a
            // selection replaces it, while deleteSurroundingText(1, 0) removes the one character
            // before the cursor.
            final CharSequence selectedText = keyboard.inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selectedText)) {
                // no selection, simulate treatment of the delete event
                keyboard.inputConnection.deleteSurroundingText(1, 0);
            } else {
                // delete the selection
                keyboard.inputConnection.commitText("", 1);
            }
        }
    }
}
