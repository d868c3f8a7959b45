/*
 * Delete-button handler for DeleteContactDialog that carries the model, jid, room flag and contact
 * chosen when the dialog was built. On click it calls model.createRoom with the jid, then reports
 * onSuccess to the dialog's callback, and for rooms it then leaves the room.
 */
package com.ixderia.securechat.connection;

import android.content.DialogInterface;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contact.Contact;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    private final DeleteContactDialog dialog;
    private final ChatService            model;
    private final String                    jid;
    private final boolean                   room;
    private final Contact           contact2;

    private PositiveClickListener(final DeleteContactDialog dialog,
                                  final ChatService            model,
                                  final String                    jid,
                                  final boolean                   room,
                                  final Contact           contact2) {
        this.dialog   = dialog;
        this.model    = model;
        this.jid      = jid;
        this.room     = room;
        this.contact2 = contact2;
    }

    public static DialogInterface.OnClickListener create(final DeleteContactDialog dialog,
                                         final ChatService            model,
                                         final String                    jid,
                                         final boolean                   room,
                                         final Contact           contact2) {
        return new PositiveClickListener(dialog, model, jid, room, contact2);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        model.createRoom(jid);
        // Success is reported before any room is left, so the callback runs even if leaveRoom
        // throws.
        dialog.callback.onSuccess();

        // room is true only when the contact was found and is a room, so contact2 is never null
        // inside this branch.
        if (room) {
            // Leaves the room using the stored contact's jid, not the jid field.
            SecureChat.getListener().leaveRoom(contact2.getJid());
        }
    }
}
