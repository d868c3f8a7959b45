package com.ixderia.securechat.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PasswordHasher;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The XMPP chat model as the application creates it, against the local server (alice and bob). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatModelTest {
    /**
     * Both test accounts on the server use this password; logIn and plainClient authenticate with
     * it.
     */
    static final String PASSWORD = "secret1";

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each condition gets 40 s of wall-clock time, checked every 50 ms.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling inside the loop lets main-thread callbacks that the condition depends on run
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Logs in as the login screen does: the typed UPN escaped as a node, the account put on the model. */
    public static ChatService logIn(String upn) throws Exception {
        ChatService model = SecureChat.getModel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the start-up tasks have run
        // escapeNode turns the typed "alice@localhost" into the JID node "alice\40localhost",
        // which matches ALICE's node.
        UserAccount account = new UserAccount(JidUtils.escapeNode(upn), PASSWORD);
        model.addAccount(account);
        // LoginScreenActivity.onAddressSelected: the hash of login and password keys the account's database
        account.setStatusText(PasswordHasher.hashPassword(account.getLogin(), PASSWORD));
        // The logout flag is cleared, as the login screen clears it, before the model is asked to
        // connect.
        AppSettings.setUserLogout(false);
        model.sendInvite(account.getLogin(), account.getSecret(), account.getResource());
        // Waiting for settled rather than isLoggedIn also waits out the connect that is still in
        // progress.
        waitFor(() -> settled(model));
        return model;
    }

    /** Logged in on the kept connection (the probe login has ended and onConnected has run). */
    static boolean settled(ChatService model) throws Exception {
        // connectInProgress is a private AtomicBoolean on AsmackModel, so it is read by
        // reflection; the cast fails if the model is another ChatService.
        Field field = AsmackModel.class.getDeclaredField("connectInProgress");
        field.setAccessible(true);
        return model.isLoggedIn() && !((java.util.concurrent.atomic.AtomicBoolean) field.get(model)).get();
    }

    static XMPPTCPConnection connectionOf(ChatService model) throws Exception {
        // The model's current XMPPTCPConnection is private and is replaced on reconnect; tests
        // compare instances to see a new connection.
        Field field = AsmackModel.class.getDeclaredField("connection");
        field.setAccessible(true);
        return (XMPPTCPConnection) field.get(model);
    }

    static final String ALICE = "alice\\40localhost@localhost";
    static final String BOB = "bob\\40localhost@localhost";

    /** The other side: a plain Smack client on the local server, its roster emptied. */
    static XMPPTCPConnection plainClient(String node) throws Exception {
        XMPPTCPConnection client = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setUsernameAndPassword(node, PASSWORD).setResource("plain").build());
        // Roster entries left by earlier runs are removed so that each test's subscriptions start
        // from nothing.
        client.connect().login();
        Roster roster = Roster.getInstanceFor(client);
        roster.reloadAndWait();
        for (RosterEntry entry : roster.getEntries()) {
            roster.removeEntry(entry);
        }
        return client;
    }

    @After
    public void logOut() throws Exception {
        ChatService model = SecureChat.getModel();
        if (model.isLoggedIn() || model.isAuthenticated()) {
            // Presence mode 0 is what the tests use to log the model out; the wait that follows
            // makes the logout complete before the next test.
            model.setPresenceMode(0);
            waitFor(() -> !model.isLoggedIn());
        }
    }

    @Test
    public void logsInOverTlsReconnectsAfterDropAndLogsOut() throws Exception {
        ChatService model = logIn("alice@localhost");
        XMPPTCPConnection first = connectionOf(model);
        assertTrue(first.isSecureConnection());
        // the stream breaks under the client: the reconnector logs in again after its first back-off step
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(first)).close();
        waitFor(model::isAuthenticated); // the reconnector is armed
        // Moving the main looper's clock 11 s forward lets work posted there with a delay, such as
        // the reconnector's back-off step, come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // A different connection instance shows that the model has built and logged in on a new
        // connection.
        waitFor(() -> settled(model) && connectionOf(model) != first);
        assertNotSame(first, connectionOf(model));
        model.setPresenceMode(0);
        waitFor(() -> !model.isLoggedIn());
        assertFalse(model.isConnected());
    }

    /** The model's stanza listeners run while the parse wake lock is held; it is let go after them. */
    @Test
    @SuppressWarnings("unchecked")
    public void incomingStanzaIsHandledUnderTheParseWakeLock() throws Exception {
        XMPPTCPConnection connection = connectionOf(logIn("alice@localhost"));
        // WakeLocks keeps its locks in a private static map, read here by reflection to get the
        // PACKET_PARSE lock.
        Field locks = com.ixderia.securechat.power.WakeLocks.class.getDeclaredField("LOCKS");
        locks.setAccessible(true);
        android.os.PowerManager.WakeLock lock = ((java.util.Map<?, android.os.PowerManager.WakeLock>) locks.get(null))
                .get(com.ixderia.securechat.power.WakeLocks.WakeLockType.PACKET_PARSE);
        java.util.Map<String, Boolean> held = new java.util.concurrent.ConcurrentHashMap<>();
        // A sync listener records, for each stanza id, whether the parse lock was held while
        // listeners ran.
        connection.addSyncStanzaListener(stanza -> held.put(String.valueOf(stanza.getStanzaId()), lock.isHeld()),
                stanza -> true);
        // This first ping only waits until stanzas are reaching the listener at all.
        org.jivesoftware.smackx.ping.PingManager.getInstanceFor(connection).pingMyServer();
        waitFor(() -> !held.isEmpty());
        org.jivesoftware.smackx.ping.packet.Ping ping = new org.jivesoftware.smackx.ping.packet.Ping(
                connection.getXMPPServiceDomain());
        connection.createStanzaCollectorAndSend(ping).nextResultOrThrow();
        // The server's reply to a ping carries the ping's id, so that id finds the entry for the
        // reply.
        waitFor(() -> held.containsKey(ping.getStanzaId()));
        assertTrue(held.get(ping.getStanzaId()));
        waitFor(() -> !lock.isHeld());
    }

    /** Alice (the model) has bob as a contact who accepted; returns bob's plain client. */
    static XMPPTCPConnection befriendBob(ChatService model, java.util.List<org.jivesoftware.smack.packet.Message> inbox)
            throws Exception {
        XMPPTCPConnection bob = plainClient("bob\\40localhost");
        // Bob accepts every subscription request on his own, so alice's request is answered
        // without a manual step.
        Roster.getInstanceFor(bob).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Only normal and chat messages reach the inbox, which the receipt and seen checks search.
        bob.addAsyncStanzaListener(stanza -> inbox.add((org.jivesoftware.smack.packet.Message) stanza),
                org.jivesoftware.smack.filter.MessageTypeFilter.NORMAL_OR_CHAT);
        com.ixderia.securechat.contacts3.Contact card = new com.ixderia.securechat.contacts3.Contact();
        card.jid = BOB;
        card.givenName = "Bob";
        assertTrue(model.isMessageAllowed(card, true)); // ContactRepository.saveNewContact's call
        waitFor(() -> model.getContactById(BOB).getOnlineStatus() != 205); // bob's presence seen
        return bob;
    }

    /**
     * Waits until some message in the inbox passes the test, then returns the first one that does.
     */
    static org.jivesoftware.smack.packet.Message find(java.util.List<org.jivesoftware.smack.packet.Message> inbox,
            java.util.function.Predicate<org.jivesoftware.smack.packet.Message> test) throws Exception {
        waitFor(() -> inbox.stream().anyMatch(test));
        return inbox.stream().filter(test).findFirst().get();
    }

    /** ChatFragment's send: the first one asks for OTR, bob's client answers, the session comes up. */
    static OtrPeer otrWithBob(ChatService model, XMPPTCPConnection bob) throws Exception {
        OtrPeer peer = new OtrPeer(bob, BOB, ALICE);
        com.ixderia.securechat.contact.Contact contact = model.getContactById(BOB);
        // The first message to bob starts the OTR negotiation, which is complete once the model
        // reports the contact as encrypted.
        model.storeAndSend(com.ixderia.securechat.bridge.ChatUtils.createOutgoingMessage("hello", contact));
        waitFor(() -> model.isEncrypted(contact));
        return peer;
    }

    @Test
    public void contactCardSentAsMessageParsesBackIntoSameFields() throws Exception {
        // Logging alice in once as a plain client empties her roster before the model signs in as
        // her.
        plainClient("alice\\40localhost").disconnect();
        ChatService model = logIn("alice@localhost");
        XMPPTCPConnection bob = befriendBob(model, new java.util.concurrent.CopyOnWriteArrayList<>());
        OtrPeer peer = otrWithBob(model, bob);
        com.ixderia.securechat.contacts3.Contact card = new com.ixderia.securechat.contacts3.Contact();
        card.givenName = "Carol";
        card.familyName = "Jones";
        card.company = "Acme";
        card.title = "Engineer";
        card.spouseName = "Dan";
        card.managerName = "Eve";
        card.birthday = "1980-02-03";
        // ChatFragment's contact share: the card as vCard XML in a chat message; the bubble parses it back
        model.storeAndSend(com.ixderia.securechat.bridge.ChatUtils.createVCardMessage(
                com.ixderia.securechat.vcard.MessageMapper.toVCardXmlString(card), model.getContactById(BOB)));
        // peer.plain holds the decrypted texts bob received; the card's XML is found by the given
        // name it contains.
        waitFor(() -> peer.plain.stream().anyMatch(t -> t.contains("Carol")));
        com.ixderia.securechat.contacts3.Contact back = com.ixderia.securechat.vcard.ContactParser.parseVCardXml(
                peer.plain.stream().filter(t -> t.contains("Carol")).findFirst().get());
        org.junit.Assert.assertEquals(java.util.Arrays.asList("Carol", "Jones", "Acme", "Engineer", "Dan", "Eve", "1980-02-03"),
                java.util.Arrays.asList(back.givenName, back.familyName, back.company, back.title, back.spouseName,
                        back.managerName, back.birthday));
        bob.disconnect();
    }

    @Test
    public void chatBotSendsNumberedMessagesUntilLogout() throws Exception {
        plainClient("alice\\40localhost").disconnect();
        ChatService model = logIn("alice@localhost");
        XMPPTCPConnection bob = befriendBob(model, new java.util.concurrent.CopyOnWriteArrayList<>());
        OtrPeer peer = otrWithBob(model, bob);
        // Constructing the runnable starts it; it sends to the one contact every 500 ms.
        new ChatBotRunnable(java.util.Collections.singleton(BOB), 500); // ChatBotActivity.submitSelection
        for (int i = 0; i < 3; i++) {
            // Three 500 ms steps of the main looper's clock give the bot time to send messages
            // "0", "1" and "2".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        waitFor(() -> peer.plain.containsAll(java.util.Arrays.asList("0", "1", "2")));
        model.setPresenceMode(0);
        waitFor(() -> !model.isRunning());
        // After logout the clock moves 2 s and half a second passes in real time, so any message
        // still sent would have arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertFalse(peer.plain.contains("4"));
        bob.disconnect();
    }

    @Test
    public void messageSentWhileOfflineGoesOutOnReconnect() throws Exception {
        plainClient("alice\\40localhost").disconnect();
        ChatService model = logIn("alice@localhost");
        XMPPTCPConnection bob = befriendBob(model, new java.util.concurrent.CopyOnWriteArrayList<>());
        OtrPeer peer = otrWithBob(model, bob);
        XMPPTCPConnection first = connectionOf(model);
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(first)).close();
        waitFor(model::isAuthenticated); // dropped; the reconnector is armed
        // The message is stored while the connection is down; it is sent once the session is
        // encrypted again.
        model.storeAndSend(com.ixderia.securechat.bridge.ChatUtils.createOutgoingMessage("while away", model.getContactById(BOB)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> settled(model) && connectionOf(model) != first);
        Thread.sleep(5000); // the resend of undelivered messages is allowed once per 5 s for a contact
        // bob is seen online again: OTR is asked for anew after its delay; once encrypted, undelivered messages go out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> peer.plain.contains("while away"));
        bob.disconnect();
    }

    @Test
    public void otrSessionCarriesMessageFyeoReceiptSeenAndSmpThenEnds() throws Exception {
        plainClient("alice\\40localhost").disconnect();
        ChatService model = logIn("alice@localhost");
        java.util.List<org.jivesoftware.smack.packet.Message> inbox = new java.util.concurrent.CopyOnWriteArrayList<>();
        XMPPTCPConnection bob = befriendBob(model, inbox);
        OtrPeer peer = otrWithBob(model, bob);
        com.ixderia.securechat.contact.Contact contact = model.getContactById(BOB);
        // For-your-eyes-only mode makes the next message carry the FYEO marker and the contact's
        // TTL.
        contact.setOtrContext(com.ixderia.securechat.message.SaveHistoryMode.FOR_YOUR_EYES_ONLY);
        model.storeAndSend(com.ixderia.securechat.bridge.ChatUtils.createOutgoingMessage("hello bob", contact));
        waitFor(() -> peer.plain.contains("hello bob"));
        org.jivesoftware.smack.packet.Message got = peer.stanzas.stream()
                .filter(m -> com.ixderia.securechat.bridge.packet.MessageOptions.from(m) != null
                        && com.ixderia.securechat.bridge.packet.MessageOptions.isForYourEyesOnly(m)).findFirst().get();
        org.junit.Assert.assertEquals(contact.getFyeoTtl(),
                com.ixderia.securechat.bridge.packet.MessageOptions.getForYourEyesOnlyTTL(got));

        // bob answers asking for a receipt: the model receipts it; reading it sends the seen marker
        org.jivesoftware.smack.packet.Message reply = new org.jivesoftware.smack.packet.Message(JidCreate.from(ALICE));
        // The reply asks for a delivery receipt, so the model must answer with one carrying the
        // reply's stanza id.
        org.jivesoftware.smackx.receipts.DeliveryReceiptRequest.addTo(reply);
        peer.send(reply, "hi alice");
        find(inbox, m -> org.jivesoftware.smackx.receipts.DeliveryReceipt.from(m) != null
                && reply.getStanzaId().equals(org.jivesoftware.smackx.receipts.DeliveryReceipt.from(m).getId()));
        // Marking the reply as displayed sends a "seen" extension that names the same stanza id.
        model.sendDisplayed(contact, reply.getStanzaId());
        find(inbox, m -> m.getExtension("seen", "status:seen") != null && reply.getStanzaId().equals(
                ((com.ixderia.securechat.seen.SeenExtension) m.getExtension("seen", "status:seen")).getMessageId()));

        // Alice asks bob the SMP question with her answer; bob's side answers with the same
        // secret.
        model.initiateSmp(contact.getSessionID(), "our dog?", "rex");
        waitFor(() -> "our dog?".equals(peer.smpQuestion));
        peer.session.respondSmp("our dog?", "rex");
        waitFor(() -> contact.getOtrStatus() == 3); // verified
        // Aborting SMP here is followed by bob's session leaving the encrypted state, which the
        // wait checks for.
        model.sendAbortSmp(contact.getSessionID());
        waitFor(() -> peer.session.getSessionStatus() != net.java.otr4j.session.SessionStatus.ENCRYPTED);
        bob.disconnect();
    }

    @Test
    public void userSearchFindsRegisteredUser() throws Exception {
        ChatService model = logIn("alice@localhost");
        // ContactRepository.resolveJid's call: the search service of the user's domain
        org.junit.Assert.assertEquals(BOB, model.encryptMessage("bob\\40localhost", "localhost"));
        org.junit.Assert.assertNull(model.encryptMessage("nobody-here", "localhost"));
    }

    @Test
    public void addsContactOtherSideAcceptsPresenceSeenThenRemoves() throws Exception {
        plainClient("alice\\40localhost").disconnect();
        ChatService model = logIn("alice@localhost");
        XMPPTCPConnection bob = befriendBob(model, new java.util.concurrent.CopyOnWriteArrayList<>());
        Roster bobRoster = Roster.getInstanceFor(bob);
        assertTrue(bobRoster.isSubscribedToMyPresence(JidCreate.bareFrom(ALICE)));
        // After this call bob's roster no longer shows alice subscribed, and the model's contact
        // list drops bob.
        model.createRoom(BOB); // the contact sheet's "remove"
        waitFor(() -> !bobRoster.isSubscribedToMyPresence(JidCreate.bareFrom(ALICE)));
        waitFor(() -> model.getContactById(BOB) == null);
        bob.disconnect();
    }
}

