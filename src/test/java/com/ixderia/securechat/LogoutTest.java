/*
 * Signs paul in, opens the account screen from the drawer and logs out there, then checks that the
 * session and connection are closed. It then checks that a restarted model leaves the login form
 * with the address filled and an empty password. The restart check is shared with the lock test,
 * which ends its session from the lock screen.
 */
package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.MyAccountActivity;
import com.ixderia.securechat.activity.NavigationActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Before
    public void startUpDone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the app's start-up restore (2 s) is over
    }

    @After
    public void tearDown() throws Exception {
        LoginTest.logOut();
    }

    @Test
    public void drawerLogoutClosesTheSessionAndTheNextStartAsksForThePassword() throws Exception {
        // The main screen is built from the intent that the login screen started.
        ActivityController<NavigationActivity> nav =
                Robolectric.buildActivity(NavigationActivity.class, LoginTest.signIn("paul\\40localhost", "secret1")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The 500 ms idle lets the main screen's start-up posts run before the list is cleared, so
        // the next started activity is the one the click opens.
        shadowOf(nav.get()).clearNextStartedActivities();
        // The drawer's account item opens the own account screen; its "Log out" ends the session.
        nav.get().findViewById(R.id.imageview_drawer_settings).performClick();
        Intent next = shadowOf(nav.get()).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        // Only pause runs here as the account screen comes to the front, which is why it is later
        // stopped and destroyed without another pause.
        nav.pause();
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class, next).setup();
        account.get().findViewById(R.id.button_my_account_logout).performClick();
        // The login screen's start shows up only after some looper turns, so the test polls for it
        // before checking its class.
        LoginTest.waitFor(() -> shadowOf(account.get()).peekNextStartedActivity() != null);
        assertEquals(LoginScreenActivity.class.getName(),
                shadowOf(account.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.get().isFinishing());
        assertFalse(SecureChat.getModel().isLoggedIn());
        assertFalse(SecureChat.getModel().isConnected());
        account.pause().stop().destroy();
        nav.stop().destroy();

        nextStartAsksForThePassword("paul@localhost");
    }

    /** The next start (a new process: new models) does not sign in by itself: the form shows the login as typed. */
    static void nextStartAsksForThePassword(String typedLogin) throws Exception {
        // Shutting the app down, dropping the model and preparing again acts as a fresh process
        // start from the stored settings.
        SecureChat.getInstance().shutdown();
        SecureChat.model = null;
        SecureChat.prepare();
        // Forty rounds of 100 ms real sleep and 250 ms of looper time give any automatic sign-in
        // about ten seconds of app time to begin, and the check after them must still find no
        // session.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertFalse(SecureChat.getModel().isLoggedIn());
        ActivityController<LoginScreenActivity> again = Robolectric.buildActivity(LoginScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EditText login = again.get().findViewById(R.id.edittext_login_upn);
        // The login field is filled after the activity starts, so the test waits for any text
        // before comparing.
        LoginTest.waitFor(() -> login.getText().length() > 0);
        assertEquals(typedLogin, login.getText().toString());
        assertEquals("", ((EditText) again.get().findViewById(R.id.edittext_login_password)).getText().toString());
        assertFalse(SecureChat.getModel().isLoggedIn());
        again.pause().stop().destroy();
    }
}
