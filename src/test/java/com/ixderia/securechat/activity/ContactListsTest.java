/*
 * Checks nina's contact lists. A peer's message brings a chat onto the recent page, and the
 * all-contacts page is filtered through the toolbar search. Starring a contact on the details
 * screen fills the favourites strip. Two alphabetical pickers are also covered: the
 * contacts-for-wipe list, which stores checked JIDs on the account, and the single-contact picker,
 * which returns a result. Peers act through their own XMPP clients, while outcomes are read from
 * SecureChat.getModel() and the views under test.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.ixderia.securechat.SecureChat;

import com.ixderia.securechat.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class ContactListsTest extends ContactsTestBase {
    @Test
    public void allRecentFavouritesAndSearch() throws Exception {
        host(login("olga", "gina"));
        // Recent chats: olga's message (plain text, which the account takes once allowed) brings her chat in.
        SecureChat.getModel().getCurrentRoom().setFlag26(false);
        XMPPTCPConnection olga = client("olga");
        Message hi = new Message(JidCreate.entityBareFrom(NINA), Message.Type.chat);
        hi.setBody("hi nina");
        // The message travels through the server to the app's own connection, which is why the
        // page is polled below.
        olga.sendStanza(hi);
        View recent = page(0, R.id.listview_contacts);
        idleUntil("recent", () -> texts(recent).contains("olga"));
        // gina never wrote, so she must stay off the recent page.
        assertFalse(texts(recent).contains("gina"));
        olga.disconnect();

        // All contacts.
        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        View all = page(1, R.id.listview_contacts);
        idleUntil("all", () -> texts(all).contains("olga") && texts(all).contains("gina"));
        // Search by name.
        SearchView search = (SearchView) ((Toolbar) host.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing false filters as the query is typed, without submitting it.
        search.setQuery("ol", false);
        // gina dropping out shows the filter ran, and olga staying shows it matches by name.
        idleUntil("search", () -> !texts(all).contains("gina"));
        assertTrue(texts(all).contains("olga"));
        // An empty query must bring back the full list.
        search.setQuery("", false);
        idleUntil("search cleared", () -> texts(all).contains("gina"));

        // Favourites: starred on her details screen, olga shows in the strip above the list.
        View strip = page(1, R.id.layout_helper);
        // The strip is hidden while no contact is a favourite.
        assertEquals(View.GONE, strip.getVisibility());
        // startForJid only records an intent on nav, and the controller built next runs it.
        ContactDetailsActivity.startForJid(nav.get(), OLGA);
        ActivityController<ContactDetailsActivity> details = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(nav.get()).getNextStartedActivity()).setup();
        details.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        idleUntil("favourite", () -> SecureChat.getModel().getContactById(OLGA).isFavorite());
        details.pause().stop().destroy();
        // The strip turns visible only after the favourite change reaches the list.
        idleUntil("strip", () -> strip.getVisibility() == View.VISIBLE);
        assertTrue(texts(strip).contains("olga"));
        assertFalse(texts(strip).contains("gina"));
    }

    @Test
    public void alphabetPickers() throws Exception {
        login("olga", "gina");
        // Contacts for wipe: letter headers, a tap checks a row, done keeps the choice.
        ActivityController<ContactsForWipeActivity> wipe = Robolectric.buildActivity(ContactsForWipeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsForWipeActivity.class)).setup();
        ListView roster = wipe.get().findViewById(R.id.listview_roster);
        // There are two rows, one per roster peer.
        idleUntil("wipe list", () -> roster.getChildCount() == 2);
        // Whitespace is collapsed because letters and names sit in separate views. A letter header
        // precedes each name, in alphabetical order.
        assertEquals("G gina O olga", texts(roster).replaceAll("\\s+", " ").trim());
        // Row 1 is olga, given the order asserted just above.
        roster.getChildAt(1).findViewById(R.id.layout_contact_container).performClick();
        wipe.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(wipe.get().isFinishing());
        // Done stores the checked JIDs on the account, so only olga's is there.
        assertEquals(Collections.singleton(OLGA), SecureChat.getModel().getUserAccount().getContactJids());
        wipe.pause().stop().destroy();

        // Pick one contact (as the chat's attach-contact starts it): a tap and "Share" hand her back.
        ActivityController<PickContactActivity> pick = Robolectric.buildActivity(PickContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickContactActivity.class)).setup();
        ListView list = pick.get().findViewById(R.id.listview_roster);
        idleUntil("pick list", () -> list.getChildCount() == 2);
        // Position 0 is gina, the first row alphabetically.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap opens a confirmation before the contact is handed back.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.get().isFinishing());
        // The result intent carries the chosen JID under "contact".
        assertEquals(GINA, shadowOf(pick.get()).getResultIntent().getStringExtra("contact"));
        pick.pause().stop().destroy();
    }
}
