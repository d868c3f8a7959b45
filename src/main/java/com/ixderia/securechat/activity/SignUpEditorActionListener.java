/*
 * Editor action listener bound to a SignUpActivity that forwards the text view, action id and key
 * event to handleEditorAction and returns that method's boolean.
 */
package com.ixderia.securechat.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class SignUpEditorActionListener implements TextView.OnEditorActionListener {

    private final SignUpActivity activity;

    private SignUpEditorActionListener(SignUpActivity activity) {
        this.activity = activity;
    }

    public static TextView.OnEditorActionListener create(SignUpActivity activity) {
        return new SignUpEditorActionListener(activity);
    }

    @Override
    public boolean onEditorAction(TextView p1, int p2, KeyEvent p3) {
        // Under the Android contract, returning true marks the editor action as consumed, and the
        // key event may be null.
        return SignUpActivity.handleEditorAction(activity, p1, p2, p3);
    }
}
