/*
 * Dialog button listener bound to one fragment and one message. On any click it passes both, plus
 * the dialog and the button code, to ChatFragment.onDialogConfirm.
 */
package com.ixderia.securechat.fragment;

import android.content.DialogInterface;

import com.ixderia.securechat.message.Message2;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

    private final ChatFragment chatFragment;
    private final Message2 message;

    private DialogConfirmListener(ChatFragment chatFragment, Message2 message) {
        this.chatFragment = chatFragment;
        this.message = message;
    }

    public static DialogInterface.OnClickListener create(ChatFragment chatFragment, Message2 message) {
        return new DialogConfirmListener(chatFragment, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is forwarded unfiltered, so telling the positive button from the
        // negative one is left to onDialogConfirm.
        ChatFragment.onDialogConfirm(chatFragment, message, dialog, which);
    }
}
