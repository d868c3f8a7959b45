/*
 * Shared fixture for the contact tests. login() uses live XMPP clients to make the user's server
 * roster hold exactly the given peers, both ways, then signs the app in. host() opens the main
 * screen and waits for the contacts host fragment. page() reaches views inside the host's pages,
 * and the other helpers delegate to ChatTestBase. After each test, the main activity is destroyed,
 * the app is shut down and stored credentials are cleared.
 */
package com.ixderia.securechat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.fragment.ChatTestBase;
import com.ixderia.securechat.fragment.ContactsHostFragment;
import com.ixderia.securechat.storage.CredentialStore;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Nina signed in with olga and gina in her roster; the main screen shows the contacts host. */
@RunWith(RobolectricTestRunner.class)
public abstract class ContactsTestBase {
    /**
     * Each constant equals jid() of the name, for example jid("nina").
     */
    static final String NINA = "nina\\40localhost@localhost";
    static final String OLGA = "olga\\40localhost@localhost";
    static final String GINA = "gina\\40localhost@localhost";

    /**
     * Null until host() runs, and details() in ContactDetailsTest checks for that.
     */
    ActivityController<NavigationActivity> nav;
    ContactsHostFragment host;
    /** The app's user (a test class may take one of its own). */
    String me = "nina";

    static XMPPTCPConnection client(String user) throws Exception {
        return ChatTestBase.client(user + "\\40localhost", "peer");
    }

    static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        ChatTestBase.idleUntil(what, done);
    }

    /** Only the peers in the user's roster (both ways), the user signed in as the credentials screen does it. */
    Intent login(String... peers) throws Exception {
        // Registers EmptyAddressBook for the platform contacts authority before the app signs in.
        Robolectric.setupContentProvider(EmptyAddressBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        XMPPTCPConnection nina = client(me);
        Roster roster = Roster.getInstanceFor(nina);
        // Waiting for the roster lets the removal loop see every server entry.
        roster.reloadAndWait();
        for (org.jivesoftware.smack.roster.RosterEntry e : roster.getEntries()) {
            // jid("") is the bare suffix, so removing it turns "olga\\40localhost@localhost" into
            // "olga". Any entry whose name is not among the peers is removed.
            if (!java.util.Arrays.asList(peers).contains(e.getJid().toString().replace(jid(""), ""))) {
                roster.removeEntry(e);
            }
        }
        for (String peer : peers) {
            XMPPTCPConnection p = client(peer);
            roster.createEntry(JidCreate.bareFrom(jid(peer)), peer, null);
            // Both sides add each other, and the wait ends once the user can see the peer's
            // presence.
            Roster.getInstanceFor(p).createEntry(JidCreate.bareFrom(jid(me)), me, null);
            idleUntil("roster", () -> roster.getEntry(JidCreate.bareFrom(jid(peer))) != null
                    && roster.getEntry(JidCreate.bareFrom(jid(peer))).canSeeHisPresence());
            // Each peer goes offline before sign-in, so tests start with peers offline unless they
            // connect again.
            p.disconnect();
        }
        nina.disconnect();

        // Sign-in happens only after the server roster is settled, so the app loads exactly these
        // peers.
        Intent main = ChatTestBase.signIn(me + "@localhost");
        for (String peer : peers) {
            // The app fills its model asynchronously, so this waits for every peer's contact.
            idleUntil("contact", () -> SecureChat.getModel().getContactById(jid(peer)) != null);
        }
        return main;
    }

    ContactsHostFragment host(Intent main) throws Exception {
        nav = Robolectric.buildActivity(NavigationActivity.class, main).setup();
        idleUntil("contacts host", () -> nav.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ContactsHostFragment);
        // Stores the fragment in host, which page() and the tests read, and returns it.
        return host = (ContactsHostFragment) nav.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A view of the host's page i (0 recent chats, 1 all contacts). */
    View page(int i, int id) {
        // The index is the fragment's position in the host's child manager, and getView() is null
        // until that page has been created.
        return host.getChildFragmentManager().getFragments().get(i).getView().findViewById(id);
    }

    static String jid(String user) {
        return user + "\\40localhost@localhost";
    }

    static String texts(View v) {
        return ChatTestBase.texts(v);
    }

    @After
    public void tearDown() {
        // nav stays null when a test never called host().
        if (nav != null) nav.pause().stop().destroy();
        SecureChat.getInstance().shutdown();
        // Clearing credentials after shutdown makes the next test's sign-in start from none.
        CredentialStore.clearCredentials();
    }
}
