/*
 * Adds a contact in two ways on a session set up by the base class. The add form's address check
 * is tried first, and then its save step is called with a jid the server resolves. The other way
 * accepts a contact card that another client sends as a chat message. Each case uses idleUntil to
 * run the main looper until the app reaches the next screen or stores the contact.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.fragment.ChatFragment;
import com.ixderia.securechat.vcard.MessageMapper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class ContactAddTest extends ContactsTestBase {
    @Test
    public void addByAddress() throws Exception {
        host(login("olga"));
        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        host.getView().findViewById(R.id.button_add_contact).performClick();
        Intent add = shadowOf(nav.get()).getNextStartedActivity();
        ActivityController<ContactAddActivity> form = Robolectric.buildActivity(ContactAddActivity.class, add).setup();
        ContactAddActivity activity = form.get();
        TextView address = activity.findViewById(R.id.contact_add_email_et);
        TextInputLayout error = activity.findViewById(R.id.contact_add_email_ti);
        RoboMenuItem save = new RoboMenuItem(R.id.action_save_new_contact);
        // Saving with an empty address field sets the empty-address error without leaving the
        // form.
        activity.onOptionsItemSelected(save);
        assertEquals(activity.getString(R.string.error_email_empty), error.getError());
        // The form wants a dotted domain (Android's e-mail pattern), so a local address is refused when typed.
        for (String typed : new String[] {"gina", "gina@localhost"}) {
            address.setText(typed);
            activity.onOptionsItemSelected(save);
            assertEquals(activity.getString(R.string.error_email_not_valid), error.getError());
        }

        // What the form hands on for an accepted address: the contact it fills, the jid the server's search finds.
        Contact contact = new Contact();
        contact.addEmail("gina@localhost", EmailType.Other);
        contact.givenName = "gina";
        // toBlocking().single() waits for the server's search and fails unless it emits exactly
        // one jid.
        String jid = SecureChat.getController().resolveJidAsync("gina@localhost").toBlocking().single();
        assertEquals("gina@localhost", jid);   // the directory's first match for the typed address
        activity.progressDialog = new com.ixderia.securechat.dialog.ProgressDialog();
        // saveContact is called straight, past the address check that refused gina@localhost, with
        // a ProgressDialog put in place first.
        activity.saveContact(contact, jid);
        // The save ends with the form finishing and starting the details screen for the resolved
        // jid.
        idleUntil("details", () -> activity.isFinishing());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(jid, details.getStringExtra("BUNDLE_CONTACT_JID"));
        // The new contact is in the model with subscribe status 104.
        assertEquals(104, SecureChat.getModel().getContactById(jid).getSubscribeStatus());
        form.pause().stop().destroy();
    }

    @Test
    public void addFromReceivedCard() throws Exception {
        Intent main = login("olga");
        // Flag 26 is turned off, as the other tests do before a plain chat message comes in.
        SecureChat.getModel().getCurrentRoom().setFlag26(false);
        // The new-chat extra opens the chat with OLGA at once, in a fragment tagged "CHAT" plus
        // the jid.
        nav = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(main).putExtra("NavigationActivity.BUNDLE_NEW_CHAT_JID", OLGA)).setup();
        idleUntil("chat", () -> nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + OLGA) != null);
        ChatFragment chat = (ChatFragment) nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + OLGA);

        // Olga's app sends gina's card as it sends a chat contact: vCard XML under a "v_card" id.
        Contact card = new Contact();
        card.givenName = "gina";
        card.addEmail("gina@localhost", EmailType.Upn);
        card.jid = GINA;
        card.isDeleted = true;
        XMPPTCPConnection olga = client("olga");
        Message m = new Message(JidCreate.entityBareFrom(NINA), Message.Type.chat);
        m.setStanzaId("v_card1");
        m.setBody(MessageMapper.toVCardXmlString(card));
        olga.sendStanza(m);
        ListView list = chat.getView().findViewById(R.id.listview_messages);
        TextView[] button = new TextView[1];
        // The adapter renders the list's last row, and its invitation button is kept in a
        // one-element array because the lambda cannot assign a local. The wait ends once the
        // card's row has that button.
        idleUntil("card", () -> list.getAdapter().getCount() > 0
                && (button[0] = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.button_send_invitation)) != null);
        olga.disconnect();
        button[0].performClick();
        // Idling lets the dialog that the click opens show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting adds gina, who appears in the model once the add has run.
        idleUntil("gina added", () -> SecureChat.getModel().getContactById(GINA) != null);
        assertNotNull(SecureChat.getModel().getContactById(GINA));
    }
}
