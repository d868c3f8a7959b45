package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.storage.PreferenceStore;

import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Notifications, links and other apps open the app through the launcher's intent handling. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromOutsideTest {
    static final String PAUL = "paul\\40localhost@localhost";
    static final String DAVE = "dave\\40localhost@localhost";
    private final Application app = RuntimeEnvironment.getApplication();
    private XMPPTCPConnection dave;

    private static XMPPTCPConnection client(String node) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setUsernameAndPassword(node, "secret1").setResource("peer").build());
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        c.connect().login();
        return c;
    }

    /** Paul and dave in each other's roster, paul signed in with dave's contact loaded. */
    private void signIn() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the start-up check is over
        XMPPTCPConnection paul = client("paul\\40localhost");
        dave = client("dave\\40localhost");
        Roster roster = Roster.getInstanceFor(paul);
        roster.createEntry(JidCreate.bareFrom(DAVE), "dave", null);
        Roster.getInstanceFor(dave).createEntry(JidCreate.bareFrom(PAUL), "paul", null);
        LoginTest.waitFor(() -> roster.getEntry(JidCreate.bareFrom(DAVE)) != null && roster.getEntry(JidCreate.bareFrom(DAVE)).canSeeHisPresence());
        paul.disconnect();
        LoginTest.signIn("paul\\40localhost", "secret1");
        LoginTest.waitFor(() -> SecureChat.getModel().getContactById(DAVE) != null);
        for (String tip : "06 07 13 14 16 17 18".split(" ")) { // tips seen: their overlay would cover the screen
            PreferenceStore.class.getMethod("setFlag" + tip, String.class, boolean.class)
                    .invoke(null, SecureChat.getModel().getCurrentRoom().getUpn(), true);
        }
    }

    /** The system opens the activity that takes the intent (the launcher), which passes it on: the next screen. */
    private ActivityController<NavigationActivity> open(Intent intent) {
        shadowOf(app).clearNextStartedActivities(); // the sign-in's own starts
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(LoginScreenActivity.class.getName(), target);
        // It finishes in onCreate, so Android runs none of its later steps.
        LoginScreenActivity launcher = Robolectric.buildActivity(LoginScreenActivity.class, new Intent(intent).setClassName(app, target)).create().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NavigationActivity.class, next).setup();
    }

    private static void assertChatShown(ActivityController<NavigationActivity> nav, String jid) throws Exception {
        LoginTest.waitFor(() -> nav.get().getSupportFragmentManager().findFragmentByTag("CHAT" + jid) != null);
        for (int i = 0; i < 15; i++) { // the chat's debounced refresh (500 ms) runs while its views exist
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        nav.pause().stop().destroy();
    }

    @After
    public void tearDown() throws Exception {
        if (dave != null) dave.disconnect();
        LoginTest.logOut();
    }

    @Test
    public void messageNotificationOpensItsChat() throws Exception {
        signIn();
        SecureChat.getModel().getCurrentRoom().setFlag26(false); // plain text allowed: dave speaks no OTR
        Message hi = new Message(JidCreate.entityBareFrom(PAUL), Message.Type.chat);
        hi.setBody("hi paul");
        dave.sendStanza(hi);
        String chatTo = app.getString(R.string.IXDERIA_ACTION_CHAT_TO);
        Intent model = tapped(i -> chatTo.equals(i.getAction()));
        // The main screen, when it starts, posts its own summary (MessageNotifier), which opens NavigationActivity directly.
        Robolectric.buildActivity(NavigationActivity.class).setup().pause().stop().destroy();
        Intent summary = tapped(i -> DAVE.equals(i.getStringExtra("NavigationActivity.BUNDLE_NEW_CHAT_JID")));
        assertChatShown(Robolectric.buildActivity(NavigationActivity.class, summary).setup(), DAVE);
        // The model's notification goes through the launcher.
        assertChatShown(open(model), DAVE);
    }

    /** What tapping the posted notification that matches starts. */
    private Intent tapped(java.util.function.Predicate<Intent> which) throws Exception {
        Intent[] tap = new Intent[1];
        LoginTest.waitFor(() -> {
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                if (i != null && which.test(i)) tap[0] = i;
            }
            return tap[0] != null;
        });
        return tap[0];
    }

    @Test
    public void imtoLinkAndContactRequestOpenTheirScreens() throws Exception {
        signIn();
        // A link with the address as typed opens the chat with that contact.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imto://securechat/dave%40localhost"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertChatShown(open(link), DAVE);

        // Another app's contact request goes through NavigationActivity.startFromIntent to the contacts tab.
        ActivityController<NavigationActivity> nav = open(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtra("ContactRequest", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ((TabLayout) nav.get().findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        nav.pause().stop().destroy();
    }
}
