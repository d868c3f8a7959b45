/*
 * Signs a user in with an app lock set and drives the lock screen twice. The first time, the main
 * screen comes back after a minute in the background, and a wrong password and then the right one
 * are typed. The second time, the drawer's lock item opens it and the lock screen's log-out button
 * ends the session. Each LockChatActivity is started for a result, so the test builds it from the
 * requested intent and hands its result back to NavigationActivity itself.
 */
package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderia.fingerprint.PasswordHasher;
import com.ixderia.securechat.activity.LockChatActivity;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.storage.AppSettings;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Runs after every test, also a failing one, so the next test starts signed out with no stored
     * credentials.
     */
    @After
    public void logOut() throws Exception {
        LoginTest.logOut();
    }

    /**
     * Fails unless the request targets LockChatActivity, then runs the lock screen through create,
     * start and resume with the request's own intent.
     */
    private static ActivityController<LockChatActivity> openLock(ShadowActivity.IntentForResult request) {
        assertEquals(LockChatActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LockChatActivity.class, request.intent).setup();
    }

    @Test
    public void idleAndDrawerLockAskForThePassword() throws Exception {
        // The lock keeps a SHA-256 hex hash, so only a typed "Lock-1234" matches it.
        AppSettings.setLock(PasswordHasher.sha256Hex("Lock-1234"));
        AppSettings.setSecurityLockReminder(System.currentTimeMillis());
        ActivityController<NavigationActivity> nav =
                Robolectric.buildActivity(NavigationActivity.class, LoginTest.signIn("dave\\40localhost", "secret1")).setup();
        shadowOf(nav.get()).clearNextStartedActivities();

        // Left in the background longer than the idle time: back in front, the lock screen asks.
        SecureChat.getModel().getCurrentRoom().setIdleIndex(0);
        LoginTest.waitFor(() -> SecureChat.getModel().isLoggedIn());
        nav.pause();
        // Robolectric's clock moves one minute while the activity is paused, so the resume sees
        // that time away without the test waiting.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        nav.resume();
        ShadowActivity.IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        ActivityController<LockChatActivity> screen = openLock(request);
        LockChatActivity lock = screen.get();
        ((EditText) lock.findViewById(R.id.edittext_lock_password)).setText("wrong");
        lock.findViewById(R.id.button_lock_unlock).performClick();
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.security_password_attempts_left, 10),
                ((TextView) lock.findViewById(R.id.textview_lock_error)).getText().toString());
        ((EditText) lock.findViewById(R.id.edittext_lock_password)).setText("Lock-1234");
        lock.findViewById(R.id.button_lock_unlock).performClick();
        // Both activities were built separately, so the lock screen's result code and intent are
        // delivered to the main screen by hand.
        shadowOf(nav.get()).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        screen.pause().stop().destroy();
        assertFalse(nav.get().isFinishing());
        assertFalse(SecureChat.getModel().isOnline());

        // The drawer's lock item locks at once; the lock screen's "Log out" ends the session.
        shadowOf(nav.get()).clearNextStartedActivities();
        nav.get().findViewById(R.id.view_drawer_lock).performClick();
        request = shadowOf(nav.get()).getNextStartedActivityForResult();
        screen = openLock(request);
        assertTrue(SecureChat.getModel().isOnline());
        screen.get().findViewById(R.id.button_lock_logout).performClick();
        shadowOf(nav.get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        // waitFor keeps idling the main looper, for up to 30 seconds, until the login screen shows
        // up among the started activities.
        LoginTest.waitFor(() -> {
            Intent started = shadowOf(nav.get()).getNextStartedActivity();
            return started != null && LoginScreenActivity.class.getName().equals(started.getComponent().getClassName());
        });
        assertFalse(SecureChat.getModel().isLoggedIn());
        nav.pause().stop().destroy();
        // The sign-in used the stored node dave\40localhost, yet the next start's form must show
        // dave@localhost.
        LogoutTest.nextStartAsksForThePassword("dave@localhost");
    }
}
