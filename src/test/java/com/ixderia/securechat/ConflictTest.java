/*
 * Signs in through LoginTest, then connects a second XMPP client with the same account and
 * resource. The app must show the logged-from-other-device toast and log out. It must stay logged
 * out while the other client keeps its session, and the next start must ask for the password.
 */
package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.fragment.ChatTestBase;

import java.time.Duration;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConflictTest {
    /**
     * Kept in a field so that tearDown disconnects it even when the test fails.
     */
    private XMPPTCPConnection other;

    @Before
    public void startUpDone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the app's start-up restore (2 s) is over
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) other.disconnect();
        LoginTest.logOut();
    }

    @Test
    public void anotherClientWithTheAppsResourceEndsTheSession() throws Exception {
        ActivityController<NavigationActivity> nav =
                Robolectric.buildActivity(NavigationActivity.class, LoginTest.signIn("tara\\40localhost", "secret1")).setup();
        // The second client takes the resource of the app's current room, which is the conflict
        // under test.
        String resource = SecureChat.getModel().getCurrentRoom().getResource();
        other = ChatTestBase.client("tara\\40localhost", resource);
        String message = nav.get().getString(R.string.account_logged_from_other_device);
        // waitFor keeps checking until the toast text matches, then until the model reports that
        // it is logged out.
        LoginTest.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        LoginTest.waitFor(() -> !SecureChat.getModel().isLoggedIn());
        // The app does not sign in again by itself: the other client keeps the session.
        for (int s = 0; s < 20; s++) {
            // Twenty one-second steps of main-looper time, with short real sleeps for background
            // threads, give any reconnect attempt time to happen before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertFalse(SecureChat.getModel().isLoggedIn());
        assertTrue(other.isAuthenticated());
        assertEquals(resource, other.getUser().getResourceOrEmpty().toString());
        nav.pause().stop().destroy();

        LogoutTest.nextStartAsksForThePassword("tara@localhost");
    }
}
