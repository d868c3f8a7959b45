package com.ixderia.securechat.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.PasswordHasher;

import com.ixderia.securechat.muc.model.OccupantModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Logs the app in as ivan@localhost through the login screen (credentials handed in as
 * LoginScreenActivity.start does) and connects kate as a plain Smack peer; each is in the other's roster.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class MucTestBase {
    protected static final String APP = "ivan\\40localhost@localhost";
    protected static final String PEER = "kate\\40localhost@localhost";
    /** A roster contact that stays offline unless a test connects it. */
    protected static final String OFFLINE = "liam\\40localhost@localhost";
    protected XMPPTCPConnection peer;
    private ActivityController<LoginScreenActivity> login;
    private final java.util.List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        XMPPTCPConnection setup = connect("ivan\\40localhost");
        // The app keeps its rooms in the roster: rooms of earlier runs are dropped so the login's roster load stays short.
        Roster.getInstanceFor(setup).reloadAndWait();
        for (RosterEntry e : Roster.getInstanceFor(setup).getEntries()) {
            if (e.getJid().toString().endsWith("@conference.localhost")) Roster.getInstanceFor(setup).removeEntry(e);
        }
        Roster.getInstanceFor(setup).createEntry(JidCreate.bareFrom(PEER), "kate", null);
        Roster.getInstanceFor(setup).createEntry(JidCreate.bareFrom(OFFLINE), "liam", null);
        setup.disconnect();
        peer = connect("kate\\40localhost");
        Roster.getInstanceFor(peer).createEntry(JidCreate.bareFrom(APP), "ivan", null);

        // The start-up task (ModelShutdownTask, 2 s after boot) runs first, as on a device, before the login.
        idle(2500);
        // The form's e-mail check wants a dotted domain, so the test takes the form's next steps itself.
        login = Robolectric.buildActivity(LoginScreenActivity.class).setup();
        String upn = JidUtils.escapeNode("ivan@localhost");
        SecureChat.getModel().addAccount(new UserAccount(upn, "secret1"));
        login.get().onAddressSelected(PasswordHasher.hashPassword(upn, "secret1"));
        // LOGIN_SUCCESS, sent once the connection is set up, makes the login screen open the main screen.
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        // Contacts are picked from the loaded contact list.
        waitFor(() -> SecureChat.getModel().getContactById(PEER) != null && SecureChat.getModel().getContactById(OFFLINE) != null);
    }

    @After
    public void logOut() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        login.pause().stop().destroy();
        SecureChat.getModel().disconnect();
        peer.disconnect();
    }

    /** Starts a screen that the test takes down at its end. */
    protected <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * What NavigationActivity does with the picker's answer (request 1001, two contacts): its main
     * screen cannot start here while DrawerMenuFragment is out of the build. Returns the room the
     * peer is invited to.
     */
    protected String createRoom() throws Exception {
        LinkedBlockingQueue<String> invitations = invitations(peer);
        String room = SecureChat.getListener().createRoom(new ArrayList<>(Arrays.asList(PEER, OFFLINE)));
        awaitInvitation(invitations, room);
        return room;
    }

    /** Waits for the invitation to this room (the server may first hand over ones kept from earlier runs). */
    protected static void awaitInvitation(LinkedBlockingQueue<String> invitations, String room) throws Exception {
        String got;
        do {
            got = invitations.poll(20, TimeUnit.SECONDS);
        } while (got != null && !got.equals(room));
        assertEquals(room, got);
    }

    /** The rooms an account is invited to from now on. */
    protected static LinkedBlockingQueue<String> invitations(XMPPTCPConnection c) {
        LinkedBlockingQueue<String> rooms = new LinkedBlockingQueue<>();
        MultiUserChatManager.getInstanceFor(c).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> rooms.add(room.getRoom().toString()));
        return rooms;
    }

    /** The peer joins with its login as nickname, as the app does; the app sees it as an occupant. */
    protected MultiUserChat peerJoins(String room) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(JidCreate.entityBareFrom(room));
        muc.join(Resourcepart.from("kate\\40localhost"));
        waitFor(() -> "member".equals(roleOf(room, "kate\\40localhost")));
        return muc;
    }

    /** The role the app stored for an occupant (room_occupants), or null. */
    protected static String roleOf(String room, String user) {
        for (OccupantModel o : SecureChat.getModel().getRoomParticipants(room)) {
            if (o.getUserJid().equals(user)) return o.getAffiliation();
        }
        return null;
    }

    protected static XMPPTCPConnection connect(String user) throws Exception {
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(user, "secret1").setResource("peer").build());
        c.connect().login();
        return c;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's background work finish while the main looper runs. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle(50);
        }
    }
}
