package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.fragment.ContactsHostFragment;
import com.ixderia.securechat.fragment.DrawerMenuFragment;
import com.ixderia.securechat.storage.CredentialStore;
import com.ixderia.securechat.storage.PreferenceStore;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String CAROL = "carol\\40localhost";

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /** Logs out for good (no reconnects) and forgets the stored login. */
    @After
    public void tearDown() throws Exception {
        logOut();
    }

    static void logOut() throws Exception {
        ChatService model = SecureChat.getModel();
        if (model.getCurrentRoom() != null) {
            model.stopSync();
            waitFor(() -> !model.isLoggedIn());
        }
        SecureChat.getInstance().shutdown();
        CredentialStore.clearCredentials();
    }

    @Test
    public void credentialsFormChecksTheUpn() {
        ActivityController<LoginScreenActivity> login = launcher();
        LoginScreenActivity activity = login.get();
        activity.findViewById(R.id.button_sign_in).performClick();
        ((EditText) activity.findViewById(R.id.edittext_login_upn)).setText("carol@localhost");
        ((EditText) activity.findViewById(R.id.edittext_login_password)).setText("secret1");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals(activity.getString(R.string.login_error_email_not_valid),
                ((TextInputLayout) activity.findViewById(R.id.errorlabel_login_upn)).getError());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again once its posted task ran
        login.pause().stop().destroy();
    }

    /** The remembered login of an earlier start, signed in from the login screen: returns the main screen's intent. */
    static Intent signIn(String login, String password) throws Exception {
        CredentialStore.setUpn(login);
        PreferenceStore.setEncryptedUpn(login, password);
        ActivityController<LoginScreenActivity> screen = Robolectric.buildActivity(LoginScreenActivity.class,
                LoginScreenActivity.createLockIntent(SecureChat.getInstance())).setup();
        screen.get().findViewById(R.id.button_sign_in_autologin).performClick();
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null && SecureChat.getModel().isLoggedIn());
        screen.pause().stop().destroy();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void storedLoginSignsInAndOpensMainScreen() throws Exception {
        CredentialStore.setUpn(CAROL);
        PreferenceStore.setEncryptedUpn(CAROL, "wrong1");
        ActivityController<LoginScreenActivity> login = Robolectric.buildActivity(LoginScreenActivity.class,
                LoginScreenActivity.createLockIntent(SecureChat.getInstance())).setup();
        login.get().findViewById(R.id.button_sign_in_autologin).performClick();
        String error = login.get().getString(R.string.LOGIN_SCREEN_INCORECT_LOGIN_OR_PASS);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        login.pause().stop().destroy();
        // A reconnect that the app's own network handling queued meanwhile would keep the next launcher on its
        // progress instead of the saved-login screen.
        SecureChat.getModel().getSettings().deactivate();

        Intent next = signIn(CAROL, "secret1");
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<NavigationActivity> nav = Robolectric.buildActivity(NavigationActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(nav.get().findViewById(R.id.drawer_layout));
        assertTrue(nav.get().getSupportFragmentManager().findFragmentById(R.id.fragment_drawer_menu) instanceof DrawerMenuFragment);
        assertTrue(nav.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsHostFragment);
        nav.pause().stop().destroy();

        // The next start (a new process: new models) signs in with the remembered login by itself.
        ChatService model = newProcess();
        // The launcher opens while that sign-in is pending (the reconnector's first try is 1 s away), then a second
        // one while it is under way: both show its progress, no form (which would sign in a second time and end the
        // first session), and open the main screen once signed in, not before (it would close itself again).
        shadowOf(SecureChat.getInstance()).clearNextStartedActivities();
        waitFor(model::isAuthenticated);
        ActivityController<LoginScreenActivity> pending = launcher();
        assertNull(pending.get().getSupportFragmentManager().findFragmentById(R.id.frame_container));
        assertEquals(View.VISIBLE, pending.get().findViewById(R.id.progress_login).getVisibility());
        waitFor(() -> model.isLoggingIn() || model.isLoggedIn());
        ActivityController<LoginScreenActivity> underWay = launcher();
        assertNull(underWay.get().getSupportFragmentManager().findFragmentById(R.id.frame_container));
        waitFor(() -> shadowOf(SecureChat.getInstance()).peekNextStartedActivity() != null);
        assertTrue(model.isRunning());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(SecureChat.getInstance()).getNextStartedActivity().getComponent().getClassName());
        pending.pause().stop().destroy();
        underWay.pause().stop().destroy();

        // A start whose sign-in fails (the password was changed elsewhere) leaves the user the form.
        PreferenceStore.setEncryptedUpn(CAROL, "wrong1");
        ChatService failing = newProcess();
        waitFor(failing::isAuthenticated);
        ActivityController<LoginScreenActivity> failed = launcher();
        waitFor(() -> failed.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        assertEquals(View.GONE, failed.get().findViewById(R.id.progress_login).getVisibility());
        failed.pause().stop().destroy();
    }

    /** A new process: the old model and its reconnects go, new models start with the remembered login. */
    private static ChatService newProcess() throws Exception {
        // A reconnect of the old model's own start, if still pending or under way, ends first: it would sign in
        // next to the new model.
        ChatService old = SecureChat.getModel();
        waitFor(() -> !old.isAuthenticated());
        old.getSettings().block();
        SecureChat.getInstance().shutdown();
        SecureChat.model = null;
        SecureChat.prepare();
        return SecureChat.getModel();
    }

    private static ActivityController<LoginScreenActivity> launcher() {
        return Robolectric.buildActivity(LoginScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }
}
