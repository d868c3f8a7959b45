/*
 * Runs an OTR conversation between the app's chat screen and an otr4j peer on the other account's
 * connection. Typing starts encryption, and the toolbar's OTR item opens the SMP question dialog,
 * whose question must reach the peer. The peer then asks its own question, and the app's answer
 * dialog replies until both sides report verification; finally the peer ends the session. The peer
 * is created right after openChat and before typing, so its stanza listener is attached when the
 * OTR request arrives.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.connection.OtrPeer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contact.Contact;

import org.junit.Test;

public class ChatOtrTest extends ChatTestBase {
    @Test
    public void otrFromTheMenuThenSmpQuestion() throws Exception {
        ChatFragment chat = openChat();
        // The peer's session is keyed from the other account's side: own id FRANK, remote ERIN.
        OtrPeer peer = new OtrPeer(frank, FRANK, ERIN);
        // The contact object whose encryption and OTR status the later waits read.
        Contact contact = SecureChat.getModel().getContactById(FRANK);

        // Typing asks frank for OTR; his otr4j answers and the session comes up.
        ((EditText) chat.getView().findViewById(R.id.edittext_chat_input)).setText("x");
        idleUntil("encrypted", () -> SecureChat.getModel().isEncrypted(contact));

        Toolbar toolbar = chat.getView().findViewById(R.id.toolbar);
        // The fragment's toolbar handler is called directly with the OTR status item instead of
        // going through a menu click.
        chat.onToolbarItemSelected(toolbar.getMenu().findItem(R.id.action_otr_status));
        idleUntil("smp dialog", () -> chat.getFragmentManager().findFragmentByTag("SmpAskDialog.TAG") != null);
        View ask = ((DialogFragment) chat.getFragmentManager().findFragmentByTag("SmpAskDialog.TAG")).getDialog()
                .getWindow().getDecorView();
        ((EditText) ask.findViewById(R.id.edittext_smp_question)).setText("our city?");
        ((EditText) ask.findViewById(R.id.edittext_smp_secret)).setText("paris");
        ask.findViewById(R.id.button_dialog_ok).performClick();
        idleUntil("question at frank", () -> peer.smpQuestion != null);
        assertEquals("our city?", peer.smpQuestion);
        // The peer drops the first exchange, so its own request below starts a new SMP exchange.
        peer.session.abortSmp();

        // frank asks in turn: the answer dialog comes up and sends the answer.
        peer.session.initSmp("first pet?", "rex");
        idleUntil("answer dialog", () -> chat.getFragmentManager().findFragmentByTag("SmpAnswerDialog.TAG") != null);
        View answer = ((DialogFragment) chat.getFragmentManager().findFragmentByTag("SmpAnswerDialog.TAG")).getDialog()
                .getWindow().getDecorView();
        ((EditText) answer.findViewById(R.id.edittext_smp_secret)).setText("rex");
        answer.findViewById(R.id.button_dialog_ok).performClick();
        // Both sides must be done: the contact's OTR status must have left 2, and the peer's
        // verify callback must have run.
        idleUntil("verified", () -> contact.getOtrStatus() != 2 && peer.verified);

        // frank ends the session: the chat is no longer encrypted.
        peer.session.endSession();
        // The wait succeeds once the model no longer reports the contact as encrypted.
        idleUntil("ended", () -> !SecureChat.getModel().isEncrypted(contact));
    }
}
