/*
 * Confirms the deletion of a contact or room chat. deleteContact first requires network and a
 * subscription, and calls callback.onCancel when either check fails. Otherwise it shows an alert
 * whose buttons run PositiveClickListener or NegativeClickListener. These report onSuccess or
 * onCancel through the package-visible callback field.
 */
package com.ixderia.securechat.connection;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.contact.Contact;

public class DeleteContactDialog {

    private final Context            context;
    /**
     * Package-private so that the click listeners in this package can call it.
     */
    ContactDeleterCallback callback;


    public DeleteContactDialog(final Context context, final ContactDeleterCallback callback){
        this.context = context;
        this.callback=callback;
    }
    private String buildDeletePrompt() {
        return context.getString(R.string.delete_contact_promt,
                context.getString(R.string.IXDERIA_APP_SECUREPACK));
    }

    public void deleteContact(final String jid) {
        final ChatService                      model   = SecureChat.getModel();

        // Reports no connection whenever hasNetwork() is false.
        if(!model.hasNetwork()) {
            SecureChat.getInstance().showMessage(R.string.no_internet_connection);
            callback.onCancel();
        }
        else if (!model.isSubscribed()) {
            // An unsubscribed user is sent to the login screen, and the caller still receives
            // onCancel.
            LoginScreenActivity.startWithDefaultIntent(context);
            callback.onCancel();
        }
        else {
            final Contact                       c      = model.getContactById(jid);
            // An unknown jid returns null, so room becomes false and the contact prompt is shown
            // instead of the chat prompt.
            final boolean                           room   = c != null && c.isRoom();
            // Not cancelable, so back presses and outside taps cannot close it; it closes only
            // through a button, and each button reports to the callback.
            new AlertDialog.Builder(context).setCancelable(false).setMessage(
                    room ? context.getString(R.string.delete_chat_promt) :
                            buildDeletePrompt()).setPositiveButton
                    (R.string.action_delete, PositiveClickListener.create(this, model, jid, room, c))
                    .setNegativeButton(R.string.dialog_cancel,
                            NegativeClickListener.create(this)).create().show();
        }
    }

    public interface ContactDeleterCallback {
        public void onSuccess();
        public void onCancel();

    }

}
