package com.ixderia.securechat.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.muc.model.OccupantModel;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.PasswordHasher;
import com.ixderia.securechat.storage.PreferenceStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** ivan signs in through the login screen; kate is a plain Smack peer; liam, also ivan's contact, is offline unless a test connects him. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class MucTestBase {
    protected static final String APP = "ivan\\40localhost@localhost";
    protected static final String PEER = "kate\\40localhost@localhost";
    protected static final String OFFLINE = "liam\\40localhost@localhost";
    protected XMPPTCPConnection peer;
    protected Fragment roomScreen;
    private ActivityController<LoginScreenActivity> login;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        XMPPTCPConnection setup = connect("ivan\\40localhost");
        Roster roster = Roster.getInstanceFor(setup);
        roster.reloadAndWait();
        // The app keeps its rooms in the roster: those of earlier runs go, so the login's roster load stays short.
        for (RosterEntry e : roster.getEntries()) {
            if (e.getJid().toString().endsWith("@conference.localhost")) roster.removeEntry(e);
        }
        roster.createEntry(JidCreate.bareFrom(PEER), "kate", null);
        roster.createEntry(JidCreate.bareFrom(OFFLINE), "liam", null);
        setup.disconnect();
        peer = connect("kate\\40localhost");
        Roster.getInstanceFor(peer).createEntry(JidCreate.bareFrom(APP), "ivan", null);

        // The start-up task (2 s after boot) runs first, as on a device.
        idle(2500);
        // The form's e-mail check wants a dotted domain, so the test takes the form's next steps itself.
        login = Robolectric.buildActivity(LoginScreenActivity.class).setup();
        String upn = JidUtils.escapeNode("ivan@localhost");
        SecureChat.getModel().addAccount(new UserAccount(upn, "secret1"));
        login.get().onAddressSelected(PasswordHasher.hashPassword(upn, "secret1"));
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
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

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The main screen the login opens (tips count as seen: their overlay would cover the screen). */
    protected NavigationActivity openMain() {
        String me = SecureChat.getModel().getCurrentRoom().getUpn();
        PreferenceStore.setFlag06(me, true); PreferenceStore.setFlag07(me, true); PreferenceStore.setFlag13(me, true);
        PreferenceStore.setFlag14(me, true); PreferenceStore.setFlag16(me, true); PreferenceStore.setFlag17(me, true);
        PreferenceStore.setFlag18(me, true);
        return open(NavigationActivity.class, shadowOf(login.get()).peekNextStartedActivity());
    }

    /** The recent tab's new-chat button opens the picker (request 1001); with kate and liam picked the main screen creates the room and opens it. */
    protected String createRoom() throws Exception {
        NavigationActivity main = openMain();
        LinkedBlockingQueue<String> invitations = invitations(peer);
        main.findViewById(R.id.button_add_contact).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "selected_contacts_list", new ArrayList<>(Arrays.asList(PEER, OFFLINE))));
        String room = invitations.poll(20, TimeUnit.SECONDS);
        assertTrue(room, room.endsWith("@conference.localhost"));
        // The room screen, as ContentSwitcher shows it.
        waitFor(() -> (roomScreen = main.getSupportFragmentManager().findFragmentByTag("MULTI_USER_CHAT" + room)) != null);
        return room;
    }

    /** The rooms an account is invited to from now on. */
    protected static LinkedBlockingQueue<String> invitations(XMPPTCPConnection c) {
        LinkedBlockingQueue<String> rooms = new LinkedBlockingQueue<>();
        MultiUserChatManager.getInstanceFor(c).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> rooms.add(room.getRoom().toString()));
        return rooms;
    }

    /** Waits for the invitation to this room (the server may first hand over ones kept from earlier runs). */
    protected static void awaitInvitation(LinkedBlockingQueue<String> invitations, String room) throws Exception {
        String got;
        do {
            got = invitations.poll(20, TimeUnit.SECONDS);
        } while (got != null && !got.equals(room));
        assertEquals(room, got);
    }

    /** kate joins with her login as nickname, as the app does; the app sees her as an occupant. */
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
