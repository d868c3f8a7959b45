/*
 * Exercises quinn's subscription and presence handling against live peer clients. On the
 * all-contacts page, request rows approve or decline incoming requests, and an added contact
 * becomes accepted once the peer answers. Peers' online status and a call flag follow their
 * presence, while quinn's own status stays put. stranger() empties a peer's roster so the peer
 * starts without quinn. The peer field holds the client that peerOff() disconnects after each
 * test, and any other client a test opens is disconnected by that test.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.packet.PresenceOptions;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.fragment.ChatTestBase;
import com.ixderia.securechat.storage.AppSettings;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Quinn signed in; rosa, sven and tara ask her, answer her, come and go. */
public class ContactPresenceTest extends ContactsTestBase {
    /**
     * Disconnected after each test, so a failed assertion does not leave this client connected.
     */
    XMPPTCPConnection peer;

    {
        // This instance initializer runs before each test, so login() and jid(me) use quinn
        // instead of nina.
        me = "quinn";
    }

    /** The peer's client, with quinn out of its roster. */
    XMPPTCPConnection stranger(String user) throws Exception {
        XMPPTCPConnection c = client(user);
        Roster roster = Roster.getInstanceFor(c);
        // Waiting for the server roster first keeps getEntries from coming back before the entries
        // are loaded.
        roster.reloadAndWait();
        for (RosterEntry e : roster.getEntries()) roster.removeEntry(e);
        return c;
    }

    RosterEntry quinnIn(XMPPTCPConnection c) throws Exception {
        // Returns null while the peer's roster has no entry for quinn.
        return Roster.getInstanceFor(c).getEntry(JidCreate.bareFrom(jid(me)));
    }

    /** The row of the all-contacts page that names user. */
    View row(String user) {
        ViewGroup list = (ViewGroup) page(1, R.id.listview_contacts);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row whose text contains user@localhost, or null when none does.
            // The waits below rely on that null.
            if (texts(list.getChildAt(i)).contains(user + "@localhost")) return list.getChildAt(i);
        }
        return null;
    }

    static Contact rosa() {
        return SecureChat.getModel().getContactById(jid("rosa"));
    }

    @Test
    public void requestRowApprovesAndDeclines() throws Exception {
        XMPPTCPConnection rosa = peer = stranger("rosa");
        XMPPTCPConnection sven = stranger("sven");
        // login() with no peers empties quinn's roster, so only the incoming requests show.
        host(login());
        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // A peer adding quinn sends her a subscription request, which the app shows as a request
        // row.
        Roster.getInstanceFor(rosa).createEntry(JidCreate.bareFrom(jid(me)), "quinn", null);
        Roster.getInstanceFor(sven).createEntry(JidCreate.bareFrom(jid(me)), "quinn", null);
        idleUntil("request rows", () -> row("rosa") != null && row("sven") != null);
        // The request text is read from resources, so the check matches whatever string the app
        // shows.
        String wants = nav.get().getString(R.string.contact_status_request);
        assertTrue(texts(row("rosa")).contains(wants));
        assertEquals(View.VISIBLE, row("sven").findViewById(R.id.reject_button_id).getVisibility());

        row("rosa").findViewById(R.id.approve_button_id).performClick();
        // rosa can see quinn's presence only after quinn approves.
        idleUntil("rosa sees quinn", () -> quinnIn(rosa).canSeeHisPresence());
        row("sven").findViewById(R.id.reject_button_id).performClick();
        // Declining must clear sven's pending request and still leave him without quinn's
        // presence.
        idleUntil("sven refused", () -> !quinnIn(sven).isSubscriptionPending());
        assertFalse(quinnIn(sven).canSeeHisPresence());
        idleUntil("sven's row gone", () -> row("sven") == null);
        // Once approved, rosa's row no longer shows the request text.
        assertFalse(texts(row("rosa")).contains(wants));
        sven.disconnect();
    }

    @Test
    public void addedContactIsAcceptedOnceTheOtherSideApproves() throws Exception {
        peer = stranger("tara");
        // Tara's app approves as the request row does: it asks back and accepts.
        Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.manual);
        // For each incoming subscribe, tara sends subscribe and then subscribed to the sender's
        // bare JID.
        peer.addAsyncStanzaListener(stanza -> {
            for (Presence.Type type : new Presence.Type[] {Presence.Type.subscribe, Presence.Type.subscribed}) {
                Presence answer = new Presence(type);
                answer.setTo(stanza.getFrom().asBareJid());
                peer.sendStanza(answer);
            }
        }, stanza -> stanza instanceof Presence && ((Presence) stanza).getType() == Presence.Type.subscribe);
        host(login());
        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        host.getView().findViewById(R.id.button_add_contact).performClick();
        Intent add = shadowOf(nav.get()).getNextStartedActivity();
        ActivityController<ContactAddActivity> form = Robolectric.buildActivity(ContactAddActivity.class, add).setup();
        com.ixderia.securechat.contacts3.Contact card = new com.ixderia.securechat.contacts3.Contact();
        card.givenName = "tara";
        card.addEmail("tara@localhost", com.ixderia.securechat.contacts3.EmailType.Other);
        // saveContact is called directly with a prepared card, so a ProgressDialog is assigned
        // first for it to use.
        form.get().progressDialog = new com.ixderia.securechat.dialog.ProgressDialog();
        form.get().saveContact(card, jid("tara"));
        // Quinn answers tara's request too: both see each other, and the contact stays accepted.
        idleUntil("tara sees quinn", () -> quinnIn(peer) != null && quinnIn(peer).canSeeHisPresence());
        // Polls until the model's status for tara equals 105.
        idleUntil("accepted", () -> SecureChat.getModel().getContactById(jid("tara")).getSubscribeStatus() == 105);
        // canSeeMyPresence shows tara's own subscription to quinn was approved too.
        assertTrue(quinnIn(peer).canSeeMyPresence());
        form.pause().stop().destroy();
    }

    @Test
    public void ownStatusStaysOnlineWhileContactsComeAndGo() throws Exception {
        host(login("rosa"));
        peer = client("rosa");
        // rosa's status is 201 while her client is connected and 205 after it disconnects. quinn's
        // room status must stay 201 through both changes.
        idleUntil("rosa online", () -> rosa().getOnlineStatus() == 201);
        peer.disconnect();
        idleUntil("rosa offline", () -> rosa().getOnlineStatus() == 205);
        assertEquals(201, SecureChat.getModel().getCurrentRoom().getOnlineStatus());
        // The add button opens the form (the security lock the main screen asks for is set).
        AppSettings.setSecurityLockReminder(System.currentTimeMillis());
        ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Clears earlier recorded intents, so the next one can only come from the add button.
        shadowOf(nav.get()).clearNextStartedActivities();
        host.getView().findViewById(R.id.button_add_contact).performClick();
        Intent next = shadowOf(nav.get()).getNextStartedActivity();
        // The latest toast serves as the failure message, so a refusal explains itself. The class
        // name is read only when something was started.
        assertEquals(ShadowToast.getTextOfLatestToast(), ContactAddActivity.class.getName(),
                next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void callPermissionFollowsThePresence() throws Exception {
        login("rosa");
        peer = client("rosa");
        // The sequence 1024, 2048, 1024 checks that isFlag4096 is set, then cleared, then set
        // again, matching each presence sent.
        for (long flags : new long[] {1024L, 2048L, 1024L}) {
            Presence presence = new Presence(Presence.Type.available);
            PresenceOptions.setFlags(presence, flags);
            peer.sendStanza(presence);
            // flags is a fresh variable in each iteration, so the lambda can capture it.
            idleUntil("calls " + flags, () -> rosa().isFlag4096() == (flags == 1024L));
        }
    }

    @Test
    public void contactsOnlineBeforeSignInKeepTheirCallPermission() throws Exception {
        // Rosa allows calls and sven does not, both online before quinn signs in.
        peer = ChatTestBase.client("rosa\\40localhost", "phone");
        XMPPTCPConnection sven = ChatTestBase.client("sven\\40localhost", "phone");
        // Both peers announce presence before quinn signs in, so the app must take their flags
        // from presence that already exists at login.
        for (XMPPTCPConnection c : new XMPPTCPConnection[] {peer, sven}) {
            Presence presence = new Presence(Presence.Type.available);
            PresenceOptions.setFlags(presence, c == peer ? 1024L : 2048L);
            c.sendStanza(presence);
        }
        host(login("rosa", "sven"));
        idleUntil("online", () -> rosa().isOnline() && SecureChat.getModel().getContactById(jid("sven")).isOnline());
        // rosa sent 1024 and must end up with the flag. sven sent 2048 and must not.
        idleUntil("rosa allows calls", () -> rosa().isFlag4096());
        assertFalse(SecureChat.getModel().getContactById(jid("sven")).isFlag4096());
        // sven is not held in peer, so this test disconnects him itself.
        sven.disconnect();
    }

    @After
    public void peerOff() {
        // peer is still null if a test fails before assigning it.
        if (peer != null) peer.disconnect();
    }
}
