package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.CredentialStore;
import com.ixderia.securechat.storage.PasswordHasher;
import com.ixderia.securechat.storage.PreferenceStore;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Signs erin in through the login screen and opens her chat with frank as NavigationActivity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    static final String ERIN = "erin\\40localhost@localhost";
    static final String FRANK = "frank\\40localhost@localhost";

    XMPPTCPConnection frank;
    ActivityController<NavigationActivity> nav;

    /** A plain Smack client on the local server. */
    static XMPPTCPConnection client(String user) throws Exception {
        return client(user, "peer");
    }

    /** resource "Smack" is the one the app's own clients use, where it sends files. */
    public static XMPPTCPConnection client(String user, String resource) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom("localhost")).setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(user, "secret1").setResource(resource).build());
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        c.connect().login();
        return c;
    }

    public static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    public static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** The chat with frank, shown as the main screen opens a chat. */
    ChatFragment openChat() throws Exception {
        return showChat(login());
    }

    /** Erin and frank in each other's roster, erin signed in; gives the intent that opens the main screen. */
    protected Intent login() throws Exception {
        // The app's start-up check, 2 s after boot, is over before anyone signs in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        XMPPTCPConnection erin = client("erin\\40localhost");
        frank = client("frank\\40localhost");
        Roster.getInstanceFor(erin).createEntry(JidCreate.bareFrom(FRANK), "frank", null);
        Roster.getInstanceFor(frank).createEntry(JidCreate.bareFrom(ERIN), "erin", null);
        idleUntil("roster", () -> Roster.getInstanceFor(erin).getEntry(JidCreate.bareFrom(FRANK)) != null
                && Roster.getInstanceFor(erin).getEntry(JidCreate.bareFrom(FRANK)).canSeeHisPresence());
        erin.disconnect();

        Intent main = signIn("erin@localhost");
        idleUntil("contact", () -> SecureChat.getModel().getContactById(FRANK) != null);
        return main;
    }

    /** Signs upn in as the credentials screen does once its fields pass; gives the intent that opens the main screen. */
    public static Intent signIn(String typedUpn) throws Exception {
        ActivityController<LoginScreenActivity> login = Robolectric.buildActivity(LoginScreenActivity.class).setup();
        // What the credentials screen does once its fields pass (its e-mail check wants a dotted domain).
        String upn = JidUtils.escapeNode(typedUpn);
        if (SecureChat.getModel().getCurrentRoom() == null) {
            SecureChat.getModel().addAccount(new UserAccount(upn, "secret1"));
        }
        login.get().onAddressSelected(PasswordHasher.hashPassword(upn, "secret1"));
        Intent[] next = new Intent[1];
        idleUntil("login", () -> (next[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
        login.pause().stop().destroy();

        // Tips already seen: their overlay would cover the screen.
        String me = SecureChat.getModel().getCurrentRoom().getUpn();
        PreferenceStore.setFlag06(me, true); PreferenceStore.setFlag07(me, true); PreferenceStore.setFlag13(me, true);
        PreferenceStore.setFlag14(me, true); PreferenceStore.setFlag16(me, true); PreferenceStore.setFlag17(me, true);
        PreferenceStore.setFlag18(me, true);
        return next[0];
    }

    protected ChatFragment showChat(Intent main) throws Exception {
        nav = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(main).putExtra("NavigationActivity.BUNDLE_NEW_CHAT_JID", FRANK)).setup();
        idleUntil("chat", () -> nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + FRANK) != null);
        ChatFragment chat = (ChatFragment) nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + FRANK);
        assertNotNull(chat.getView());
        // Robolectric's toasts have no view, which the chat's own toast asks for.
        java.lang.reflect.Field toast = ChatFragment.class.getDeclaredField("toast");
        toast.setAccessible(true);
        ((android.widget.Toast) toast.get(chat)).setView(new android.widget.TextView(nav.get()));
        return chat;
    }

    @After
    public void tearDown() {
        if (nav != null) nav.pause().stop().destroy();
        if (frank != null) frank.disconnect();
        SecureChat.getInstance().shutdown();
        CredentialStore.clearCredentials();
    }
}
