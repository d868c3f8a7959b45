/*
 * Drives the sheet that a long press on olga's recent chat opens. The tests mute the chat, hide it
 * behind a PIN, reopen it with that PIN and set its history mode, then clear history by type and
 * period. recentChatWithOlga() must run first: it signs in, has olga send the given messages, and
 * sets the recent list that sheet() and the tests read. pin() drives the PinActivity that nav
 * started for a result and reports whether it accepted. An accepted result is delivered back to
 * nav.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.message.SaveHistoryMode;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ContactSheetTest extends ContactsTestBase {
    /**
     * Set by recentChatWithOlga and read by sheet() and the tests.
     */
    ListView recent;

    /** Olga's messages put her chat on the recent page. */
    void recentChatWithOlga(String... ids) throws Exception {
        host(login("olga"));
        SecureChat.getModel().getCurrentRoom().setFlag26(false);   // plain text taken
        XMPPTCPConnection olga = client("olga");
        for (String id : ids) {
            Message m = new Message(JidCreate.entityBareFrom(NINA), Message.Type.chat);
            // Each id becomes the stanza id. Ids starting with "v_card" carry a vCard body instead
            // of text, so one call can mix text and contact-card messages.
            m.setStanzaId(id);
            m.setBody(id.startsWith("v_card") ? "<vcards xmlns=\"urn:ietf:params:xml:ns:vcard-4.0\"><vcard><fn><text>x</text></fn></vcard></vcards>" : "hi nina");
            olga.sendStanza(m);
        }
        recent = (ListView) page(0, R.id.listview_contacts);
        idleUntil("recent", () -> recent.getChildCount() == 1);
        // One row for the single chat, and as many stored messages as ids sent.
        idleUntil("messages", () -> messages() == ids.length);
        olga.disconnect();
    }

    int messages() {
        // Counts every row behind the provider's messages URI, and try-with-resources closes the
        // cursor.
        try (android.database.Cursor c = nav.get().getContentResolver().query(SecureChatProvider.messagesUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    View sheet() {
        recent.getChildAt(0).findViewById(R.id.contact_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is a DialogFragment on the host's child fragment manager, found by its tag.
        return ((DialogFragment) host.getChildFragmentManager().findFragmentByTag("CSDF.TAG")).getDialog().getWindow().getDecorView();
    }

    /** PinActivity on the intent nav started for a result, the PIN typed and confirmed; an answer goes back to nav. */
    boolean pin(String... typed) {
        // Takes the latest intent nav started for a result, so a screen that asked for the PIN
        // must come just before.
        Intent asked = shadowOf(nav.get()).getNextStartedActivityForResult().intent;
        ActivityController<PinActivity> pin = Robolectric.buildActivity(PinActivity.class, asked).setup();
        for (String p : typed) {
            ((EditText) pin.get().findViewById(R.id.edittext_pin)).setText(p);
            // Each typed PIN is submitted on its own, so two entries cover setting a new PIN and
            // confirming it.
            pin.get().onPinEntered();
        }
        // The PIN screen finishes only when it accepts, so finishing is the success signal.
        boolean ok = pin.get().isFinishing();
        if (ok) {
            shadowOf(nav.get()).receiveResult(asked, Activity.RESULT_OK, shadowOf(pin.get()).getResultIntent());
            // Pausing and resuming nav after the result is delivered gives it a resume pass to act
            // on the answer.
            nav.pause().resume();
        }
        // The PIN screen is torn down whether or not it accepted.
        pin.pause().stop().destroy();
        return ok;
    }

    @Test
    public void muteHideChatBehindPinOpenItWithThePinHistoryMode() throws Exception {
        recentChatWithOlga("m1");
        sheet().findViewById(R.id.textview_mute_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) nav.get().getSupportFragmentManager().findFragmentByTag("MNSD.TAG")).getDialog()
                .findViewById(R.id.dialog_sheet_notification_mute_1h).performClick();
        Contact olga = SecureChat.getModel().getContactById(OLGA);
        // 3600000 ms is one hour, matching the one-hour button clicked above.
        assertEquals(3600000L, olga.getMuteNotificationType());

        // Hide the chat: no PIN yet, so one is set (typed twice); the chat leaves the list.
        sheet().findViewById(R.id.textview_contact_sheet_hide_chat).performClick();
        assertTrue(pin("2468", "2468"));
        idleUntil("hidden", () -> olga.isHiddenChat() && recent.getChildCount() == 0);

        // Only the PIN as search text lists it; a tap asks for the PIN (request 1700) and opens the chat.
        SearchView search = (SearchView) ((Toolbar) host.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("olga", false);
        // One second of idle gives the filter time to run, so the empty list means a name search
        // does not find the hidden chat.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, recent.getChildCount());
        search.setQuery("2468", false);
        idleUntil("found by pin", () -> recent.getChildCount() == 1);
        recent.getChildAt(0).findViewById(R.id.contact_layout).performClick();
        assertFalse(pin("1111"));   // a wrong PIN opens nothing
        // Each attempt needs its own tap, because every tap asks nav for a fresh PIN screen.
        recent.getChildAt(0).findViewById(R.id.contact_layout).performClick();
        assertTrue(pin("2468"));
        // The chat fragment is registered under "CHAT" followed by the contact's JID.
        idleUntil("chat", () -> nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + OLGA) != null);

        // History mode of the opened chat.
        View chat = nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + OLGA).getView();
        chat.findViewById(R.id.button_chat_history_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) nav.get().getSupportFragmentManager().findFragmentByTag("HMSD.TAG")).getDialog()
                .findViewById(R.id.radiobutton_not_save_history).performClick();
        // The history mode is looked up by the current room's row id together with olga's JID.
        assertEquals(SaveHistoryMode.NOT_SAVE_HISTORY, ChatSqlBuilder.getHistoryMode(
                String.valueOf(SecureChat.getModel().getCurrentRoom().getRowId()), OLGA));
    }

    @Test
    public void clearHistoryByTypeAndDate() throws Exception {
        // One text message and one vCard message, so messages() starts at 2.
        recentChatWithOlga("m1", "v_card2");
        sheet().findViewById(R.id.textview_contact_sheet_clear_history).performClick();
        Intent clear = shadowOf(nav.get()).getNextStartedActivity();
        // A date picker open while the screen is recreated does not come back without its date (was: a crash).
        ActivityController<ClearHistoryActivity> turned = Robolectric.buildActivity(ClearHistoryActivity.class, clear).setup();
        // Opening the from-date picker and then recreating the screen checks that the picker
        // fragment is not restored.
        turned.get().findViewById(R.id.textview_date_from).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("DIALOG_DATE_FROM_TAG"));
        // This screen is torn down before the loop builds fresh ones from the same intent.
        turned.pause().stop().destroy();
        // Every type but contact cards, first in a past period and yesterday (nothing goes), then today (the text goes,
        // the card stays).
        for (int period : new int[] {5, 2, 1}) {
            ActivityController<ClearHistoryActivity> screen = Robolectric.buildActivity(ClearHistoryActivity.class, clear).setup();
            ClearHistoryActivity a = screen.get();
            a.findViewById(R.id.checkright_history_contacts).performClick();
            ((Spinner) a.findViewById(R.id.spinner_category)).setSelection(period);
            shadowOf(Looper.getMainLooper()).idle();
            if (period == 5) {
                // Months are zero-based as DatePickerDialog reports them, so (2020, 0, 1) shows as
                // 01.01.2020. The end date is set before the start.
                a.dateToListener.onDateSet(null, 2020, 0, 2);
                a.dateFromListener.onDateSet(null, 2020, 0, 1);
                assertEquals("01.01.2020", ((TextView) a.findViewById(R.id.textview_date_from)).getText().toString());
            }
            // Clearing asks for confirmation, which the next line accepts.
            a.findViewById(R.id.button_clear).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil("cleared", a::isFinishing);
            screen.pause().stop().destroy();
            // The count stays 2 until the today pass. That pass removes the text message and keeps
            // the vCard, leaving 1.
            assertEquals(period == 1 ? 1 : 2, messages());
        }
    }
}
