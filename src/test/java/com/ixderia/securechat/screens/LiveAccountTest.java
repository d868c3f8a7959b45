package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ChatBotActivity;
import com.ixderia.securechat.activity.EditMyAccountActivity;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.connection.ChatModelTest;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.connection.OtrPeer;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.iq.PrivateNickIq;

import java.time.Duration;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.jivesoftware.smackx.iqprivate.packet.PrivateDataIQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Screens that need a live session: judy signed in on the local server, hank her contact. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LiveAccountTest {
    /**
     * Full JIDs whose node carries an escaped @ (JID escaping \40), so the account name itself is
     * judy@localhost.
     */
    static final String JUDY = "judy\\40localhost@localhost";
    static final String HANK = "hank\\40localhost@localhost";
    private XMPPTCPConnection peer;

    /**
     * Logs in a Smack connection under the resource peer. accept_all is set before login so that
     * incoming subscription requests are approved without a prompt.
     */
    private static XMPPTCPConnection client(String node) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setUsernameAndPassword(node, "secret1").setResource("peer").build());
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        c.connect().login();
        return c;
    }

    @After
    public void logOut() throws Exception {
        ChatService model = SecureChat.getModel();
        // Logs out only when a session exists, and waits so the next test does not meet a
        // half-closed session.
        if (model.isLoggedIn()) {
            model.setPresenceMode(0);
            ChatModelTest.waitFor(() -> !model.isLoggedIn());
        }
        if (peer != null) peer.disconnect();
    }

    @Test
    public void chatBotSendsToTheTickedContact() throws Exception {
        // each in the other's roster
        XMPPTCPConnection judy = client("judy\\40localhost");
        peer = client("hank\\40localhost");
        // Each account adds the other. The wait holds until judy's entry for hank shows his
        // presence, which means the subscription went through.
        Roster.getInstanceFor(judy).createEntry(JidCreate.bareFrom(HANK), "hank", null);
        Roster.getInstanceFor(peer).createEntry(JidCreate.bareFrom(JUDY), "judy", null);
        ChatModelTest.waitFor(() -> Roster.getInstanceFor(judy).getEntry(JidCreate.bareFrom(HANK)) != null
                && Roster.getInstanceFor(judy).getEntry(JidCreate.bareFrom(HANK)).canSeeHisPresence());
        // Judy's raw connection serves only the roster setup; the app then signs in as judy
        // itself.
        judy.disconnect();
        ChatService model = ChatModelTest.logIn("judy@localhost");
        // Waits until the app knows hank and his status is no longer 205.
        ChatModelTest.waitFor(() -> model.getContactById(HANK) != null && model.getContactById(HANK).getOnlineStatus() != 205);
        // Hank's side of the chat; the final check reads its plain list.
        OtrPeer hank = new OtrPeer(peer, HANK, JUDY);
        Contact contact = model.getContactById(HANK);
        model.storeAndSend(ChatUtils.createOutgoingMessage("hello", contact)); // the chat's first text asks for OTR
        ChatModelTest.waitFor(() -> model.isEncrypted(contact));

        ActivityController<ChatBotActivity> c = Robolectric.buildActivity(ChatBotActivity.class).setup();
        ListView roster = c.get().findViewById(R.id.listview_roster);
        ChatModelTest.waitFor(() -> roster.getAdapter().getCount() == 1);
        // Builds the single row's view and clicks its container, which ticks hank as the bot's
        // target.
        roster.getAdapter().getView(0, null, roster).findViewById(R.id.layout_contact_container).performClick();
        shadowOf(c.get()).clickMenuItem(R.id.action_done);
        assertTrue(c.get().isFinishing());
        // Advances the main looper by 1.5 seconds in three steps, so any delayed sends queued
        // there get to run.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Hank must have received the texts 0, 1 and 2.
        ChatModelTest.waitFor(() -> hank.plain.containsAll(java.util.Arrays.asList("0", "1", "2")));
        c.pause().stop().destroy();
    }

    @Test
    public void profileNameIsSavedOnTheServer() throws Exception {
        ChatModelTest.logIn("judy@localhost");
        // A timestamped name differs from whatever an earlier run saved, so a stale value cannot
        // pass the checks.
        String name = "Judy " + System.currentTimeMillis();
        ActivityController<EditMyAccountActivity> c = Robolectric.buildActivity(EditMyAccountActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.contact_edit_first_name_et)).setText(name);
        shadowOf(c.get()).clickMenuItem(R.id.action_done);
        // Lets delayed main-thread work run for three seconds before waiting for the screen to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ChatModelTest.waitFor(() -> c.get().isFinishing());
        // the name reaches the other apps of the account ...
        assertEquals(name, shadowOf(SecureChat.getInstance()).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("BUNDLE_DISPLAYNAME")).findFirst().get().getStringExtra("BUNDLE_DISPLAYNAME"));
        // ... and the server
        peer = client("judy\\40localhost");
        // Asks the server for judy's private-storage element exodus in namespace exodus:prefs; the
        // reply is read as a PrivateNickIq.
        PrivateDataIQ get = new PrivateDataIQ("exodus", "exodus:prefs");
        assertEquals(name, ((PrivateNickIq) peer.createStanzaCollectorAndSend(get).nextResultOrThrow()).getDefaultNick());
        c.pause().stop().destroy();
    }
}
