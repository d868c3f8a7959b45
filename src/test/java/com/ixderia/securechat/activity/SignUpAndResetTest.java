/*
 * Robolectric tests of the signed-out flows: sign-up with form validation, the activation wait on
 * TipsSignupActivity, and password reset by contact address with its unknown-address error. A
 * BillingServer with two domains, a 300 ms activation delay setting and one existing account runs
 * for each test. waitFor, which the other tests in this package also use, polls a condition while
 * idling the main looper. The sign-up test swaps RxJava's computation scheduler for a
 * TestScheduler so its timers can be moved by hand, and teardown resets that hook.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.ixderia.billing.client.BillingClient;
import com.ixderia.securechat.R;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.billing.BillingServer;

/** Sign-up, activation wait and password reset through the login screen, against the stand-in billing server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignUpAndResetTest {
    private BillingServer server;

    @Before
    public void startServer() throws Exception {
        // The two domains become the two choices in the sign-up domain list.
        server = new BillingServer("example.org", "example.net").setActivationDelayMillis(300)
                .addAccount("alice@example.org", "Alice-pass1", "Alice", "Tester", "alice@mail.example").start();
    }

    @After
    public void stopServer() throws Exception {
        // Resets the scheduler hook, so a TestScheduler set by one test does not hold back timers
        // in the next.
        RxJavaHooks.reset();
        server.close();
    }

    /**
     * Polls for up to 20 s of wall time. Each round checks the condition, sleeps 20 ms so
     * background threads can progress, and moves the main looper 40 ms to run what they posted.
     * For example, a condition that turns true on the third check costs two rounds: 40 ms of sleep
     * and 80 ms of looper time. At the deadline the test fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /**
     * A launcher MAIN intent, so the login screen opens as on a normal start rather than as a lock
     * screen.
     */
    private static ActivityController<LoginScreenActivity> launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginScreenActivity.class, main).setup();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpValidatesCreatesAccountAndActivationOpensPrefilledLogin() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler is now clock, so timed Rx operators wait until the test
        // advances it.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        ActivityController<LoginScreenActivity> login = launcher();
        login.get().findViewById(R.id.button_sign_up).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        ActivityController<SignUpActivity> form = Robolectric.buildActivity(SignUpActivity.class, next).setup();
        SignUpActivity a = form.get();
        // The adapter appears once the domains are loaded, and its two entries match the server's
        // two domains.
        waitFor(() -> a.mSpinnerDomain.getAdapter() != null);
        assertEquals(2, a.mSpinnerDomain.getAdapter().getCount());
        a.mSpinnerDomain.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the domain label shows the chosen second entry with a leading @.
        assertEquals("@example.net", a.mTextViewDomain.getText().toString());

        type(a, R.id.edittext_signup_first_name, "Bob");
        type(a, R.id.edittext_signup_last_name, "Builder");
        type(a, R.id.edittext_signup_service_email, "bob");
        type(a, R.id.edittext_signup_additional_email, "bob@mail.example");
        type(a, R.id.edittext_signup_password, "bob-pass12");
        type(a, R.id.edittext_signup_confirm, "bob-pass12");
        a.findViewById(R.id.button_sign_up).performClick();
        // A password with no uppercase letter is refused on the form. The error sits on the
        // password field only, the first-name field has none, and no activity is started.
        assertEquals(a.getString(R.string.signup_error_password_not_valid_uppercase),
                String.valueOf(((TextInputLayout) a.findViewById(R.id.textinput_signup_password)).getError()));
        assertNull(((TextInputLayout) a.findViewById(R.id.textinput_signup_first_name)).getError());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle(); // the click debounce

        type(a, R.id.edittext_signup_password, "Bob-pass12");
        type(a, R.id.edittext_signup_confirm, "Bob-pass12");
        a.findViewById(R.id.button_sign_up).performClick();
        // A valid form creates the account, then the form finishes and starts the tips screen.
        waitFor(() -> a.isFinishing());
        Intent tipsIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(TipsSignupActivity.class.getName(), tipsIntent.getComponent().getClassName());

        // activation: it polls every 20 s (test clock) until the account is active, then waits 10 s;
        // the clock moves a second at a time, as the polls subscribe on other threads
        ActivityController<TipsSignupActivity> tips = Robolectric.buildActivity(TipsSignupActivity.class, tipsIntent).setup();
        long end = System.currentTimeMillis() + 20000;
        // Each round moves the Rx clock one second, sleeps 5 ms for the other threads, and drains
        // the main looper. By the comment above, the screen finishes at least 10 clock seconds
        // after the poll that finds the account active.
        while (!tips.get().isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(tips.get().getString(R.string.tips_account_has_been_created), ShadowToast.getTextOfLatestToast());
        Intent loginIntent = shadowOf(tips.get()).getNextStartedActivity();

        ActivityController<LoginScreenActivity> prefilled = Robolectric.buildActivity(LoginScreenActivity.class, loginIntent).setup();
        // The login screen opened by activation is prefilled with the new address at the chosen
        // domain and with the new password.
        assertEquals("bob@example.net", ((EditText) prefilled.get().findViewById(R.id.edittext_login_upn)).getText().toString());
        assertEquals("Bob-pass12", ((EditText) prefilled.get().findViewById(R.id.edittext_login_password)).getText().toString());
        // Fetching a token with the new credentials proves the account exists on the server;
        // single() rethrows if the server refuses.
        new BillingClient("bob@example.net", "Bob-pass12").getToken().toBlocking().single();
        // Destroyed in the reverse order of creation.
        for (ActivityController<?> c : new ActivityController<?>[]{prefilled, tips, form, login}) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void resetPasswordFromLoginScreenAndUnknownAddress424() throws Exception {
        ActivityController<LoginScreenActivity> login = launcher();
        login.get().findViewById(R.id.button_sign_in).performClick();
        // idle runs what the sign-in click posted before the reset button is used.
        shadowOf(Looper.getMainLooper()).idle();
        login.get().findViewById(R.id.button_reset_password).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup();
        ResetPasswordActivity a = reset.get();

        type(a, R.id.edittext_reset_password, "nobody@mail.example");
        a.findViewById(R.id.button_reset_password).performClick();
        // The 424 error text includes the address, so it matches only the toast from this attempt.
        String unknown = a.getString(R.string.reset_password_424_error, "nobody@mail.example");
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address keeps the screen open for another try.
        assertFalse(a.isFinishing());
        // Drains pending main-thread work before the next click, as after the first sign-up click.
        shadowOf(Looper.getMainLooper()).idle();

        type(a, R.id.edittext_reset_password, "alice@mail.example");
        a.findViewById(R.id.button_reset_password).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals(a.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        // On the server side, exactly one mail went to the existing account's contact address.
        assertEquals(1, server.mailTo("alice@mail.example").size());
        reset.pause().stop().destroy();
        login.pause().stop().destroy();
    }
}
