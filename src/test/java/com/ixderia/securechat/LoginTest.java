package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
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
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoginScreenActivity> login = Robolectric.buildActivity(LoginScreenActivity.class, main).setup();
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

        Intent next = signIn(CAROL, "secret1");
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<NavigationActivity> nav = Robolectric.buildActivity(NavigationActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(nav.get().findViewById(R.id.drawer_layout));
        assertTrue(nav.get().getSupportFragmentManager().findFragmentById(R.id.fragment_drawer_menu) instanceof DrawerMenuFragment);
        assertTrue(nav.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsHostFragment);
        nav.pause().stop().destroy();

        // The next start (a new process: new models) signs in with the remembered login by itself. The old
        // process's reconnects go with it.
        SecureChat.getModel().getSettings().block();
        SecureChat.getInstance().shutdown();
        SecureChat.model = null;
        SecureChat.prepare();
        // The launcher opens while that sign-in is under way: it shows no form, whose stored login would sign in
        // a second time and replace the first session.
        waitFor(() -> SecureChat.getModel().isLoggingIn() || SecureChat.getModel().isLoggedIn());
        ActivityController<LoginScreenActivity> again = Robolectric.buildActivity(LoginScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertNull(again.get().getSupportFragmentManager().findFragmentById(R.id.frame_container));
        waitFor(() -> SecureChat.getModel().isLoggedIn());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        again.pause().stop().destroy();
    }
}
