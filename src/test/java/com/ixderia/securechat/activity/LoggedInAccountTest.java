/*
 * Robolectric tests that drive a signed-in account against a local BillingServer, started before
 * each test with the app's consumer and one account. Each test first calls logIn, which seeds the
 * stored login, clicks auto-login on the lock screen and waits until the next screen is requested.
 * The tests then exercise one area each: the subscription screen, the licence and suspension
 * checks, the password change, or the photo service. They check the UI and also the server side,
 * through BillingClient or server queries. Teardown clears test purchases, destroys the lock
 * screen, shuts the app down, clears credentials and closes the server, so each test starts from
 * nothing.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.client.BillingTypes;
import com.ixderia.securechat.AppConfig;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.PasswordChanger;
import com.ixderia.securechat.dialog.ChangeAccountPasswordDialog;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageReceiver;
import com.ixderia.securechat.service.SuspendAccCheckService;
import com.ixderia.securechat.service.UsersPhotoService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.CredentialStore;
import com.ixderia.securechat.storage.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.billing.BillingServer;

/** Password change, subscription screen and account status of a logged-in account, against the stand-in billing server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoggedInAccountTest {
    /**
     * UPN names the account on the server and in billing calls. LOGIN is the value seeded into
     * CredentialStore and PreferenceStore before sign-in.
     */
    private static final String UPN = "gina@localhost";
    private static final String LOGIN = "gina\\40localhost";
    private BillingServer server;
    /**
     * The lock screen logIn built, kept so teardown can destroy it; null if logIn was never
     * reached.
     */
    private ActivityController<LoginScreenActivity> login;

    @Before
    public void startServer() throws Exception {
        // The consumer uses the app's configured sku and token, so the app's billing calls are
        // accepted. The account's password is the one logIn seeds.
        server = new BillingServer("localhost").addConsumer(AppConfig.getInstance().getSku(), AppConfig.getInstance().getToken())
                .addAccount(UPN, "secret1", "Gina", "Tester", "gina@mail.example").start();
    }

    @After
    public void stopServer() throws Exception {
        // Cleared here so a purchase added in one test is not seen by the next.
        IabHelper.clearTestPurchases();
        if (login != null) {
            // The lock screen is torn down before the app is shut down and the credentials are
            // cleared; the server closes last.
            login.pause().stop().destroy();
        }
        SecureChat.getInstance().shutdown();
        CredentialStore.clearCredentials();
        server.close();
    }

    /** Signs in with the stored login, as the lock screen does, until it opens the main screen. */
    private void logIn() throws Exception {
        // The app's start-up check, 2 s after boot, is over before anyone signs in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Both stores are seeded before the lock screen is built, because the auto-login button
        // signs in from what they hold.
        CredentialStore.setUpn(LOGIN);
        PreferenceStore.setEncryptedUpn(LOGIN, "secret1");
        // setup runs create, start, postCreate, resume and visible, so the button exists and can
        // be clicked.
        login = Robolectric.buildActivity(LoginScreenActivity.class, LoginScreenActivity.createLockIntent(SecureChat.getInstance())).setup();
        LoginScreenActivity a = login.get();
        a.findViewById(R.id.button_sign_in_autologin).performClick();
        // waitFor keeps idling the main looper until the lock screen asks to start another
        // activity, which marks the sign-in as done.
        SignUpAndResetTest.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    @Test
    public void subscriptionScreenShowsUnpaidAndAStorePurchaseStaysUnpaid() throws Exception {
        logIn();
        // This only asks the application to start BillingActivity. The test takes that intent from
        // the application's queue and builds the screen from it, so it sees the same extras.
        BillingActivity.start(SecureChat.getInstance()); // the renew action of the suspended-account banner
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<BillingActivity> screen = Robolectric.buildActivity(BillingActivity.class, next).setup();
        BillingActivity a = screen.get();
        TextView status = a.findViewById(R.id.textview_billing_status);
        String unpaid = a.getString(R.string.billing_status_inactive, "");
        // waitFor polls until the status view shows the inactive text formatted with an empty
        // argument.
        SignUpAndResetTest.waitFor(() -> unpaid.equals(status.getText().toString()));
        // An unpaid account can subscribe but has nothing to cancel.
        assertTrue(a.findViewById(R.id.button_billing_subscribe).isEnabled());
        assertFalse(a.findViewById(R.id.button_billing_cancel).isEnabled());

        // the store has nothing to sell here
        a.findViewById(R.id.button_billing_subscribe).performClick();
        // With no test purchase held by IabHelper, the click ends in a failure alert, whose title
        // is read from the appcompat alertTitle view.
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.billing_purchase_failed),
                ((TextView) failed.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        failed.dismiss();

        // Now the store holds a subscription for this account and sku, so the second click passes
        // it on to the server, which refuses it.
        IabHelper.addTestPurchase(new Purchase(IabHelper.ITEM_TYPE_SUBS, "GPA.1", a.getPackageName(),
                AppConfig.getInstance().getSku(), "store-token", UPN, System.currentTimeMillis()));
        a.findViewById(R.id.button_billing_subscribe).performClick();
        String refused = a.getString(R.string.billing_registration_refused);
        SignUpAndResetTest.waitFor(() -> refused.equals(status.getText().toString()));
        // Asking the server directly with the account's credentials shows that the refused
        // purchase left the account without a registered subscription.
        assertEquals(BillingTypes.SubscriptionStatus.NO_SUBSCRIBE_GOOGLE,
                new BillingClient(UPN, "secret1").getSubscribeStatus2().toBlocking().single().getStatus());
        screen.pause().stop().destroy();
    }

    @Test
    public void aPurchaseTheStoreAlreadyHoldsIsRegisteredWhenTheSubscriptionScreenOpens() throws Exception {
        logIn();
        IabHelper.addTestPurchase(new Purchase(IabHelper.ITEM_TYPE_SUBS, "GPA.2", SecureChat.getInstance().getPackageName(),
                AppConfig.getInstance().getSku(), "store-token", UPN, System.currentTimeMillis()));
        // Only create runs here, so the watcher is attached before start and resume run the
        // registration. With setup, the refused text could be shown and replaced before the test
        // looked.
        ActivityController<BillingActivity> screen = Robolectric.buildActivity(BillingActivity.class).create();
        BillingActivity a = screen.get();
        List<String> shown = new ArrayList<>();
        ((TextView) a.findViewById(R.id.textview_billing_status)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every text the status view takes is recorded, so a status that is shown only briefly
            // is still caught.
            @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        screen.start().postCreate(null).resume().visible();
        // the stand-in server refuses the registration; only the answer to it shows this text
        String refused = a.getString(R.string.billing_registration_refused);
        SignUpAndResetTest.waitFor(() -> shown.contains(refused));
        screen.pause().stop().destroy();
    }

    @Test
    public void licenceLookupAfterLoginAndAnInactiveAccountIsSuspendedAndItsMessagesDropped() throws Exception {
        logIn();
        // The model's current room is the signed-in account's UserAccount.
        UserAccount account = SecureChat.getModel().getCurrentRoom();
        // the licence look-up after login: no secure pack (nothing in the app reads the flag yet)
        Field securePack = UserAccount.class.getDeclaredField("securePack");
        securePack.setAccessible(true);
        SignUpAndResetTest.waitFor(() -> securePack.get(account) != null);
        assertEquals(Boolean.FALSE, securePack.get(account));
        // A text message from another contact to this account, which the receiver accepts while
        // the account is active.
        Message2 message = Message2.createTextMessage("hi", "hank\\40localhost@localhost", account.getJid(), new Date());
        assertTrue(new MessageReceiver(SecureChat.getModel()).accept(message));
        List<Boolean> reported = new ArrayList<>();
        // Registered before the check runs, so the suspension broadcast cannot be missed; a
        // missing extra counts as false.
        LocalBroadcastManager.getInstance(SecureChat.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getBooleanExtra("com.ixderia.securechat.Bundle.isAccountSuspended", false));
            }
        }, new IntentFilter("com.ixderia.securechat.Action.ACCOUNT_SUSPEND_STATUS"));

        // the periodic check the login schedules asks the secure API, which reports chat inactive
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The login scheduled the check as an alarm whose PendingIntent saved the service intent.
        // The test reads it back and runs the service at once instead of waiting for the alarm
        // time.
        Intent check = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SuspendAccCheckService.class.getName(), check.getComponent().getClassName());
        // startCommand runs the IntentService's work, with flags 0 and start id 1.
        Robolectric.buildIntentService(SuspendAccCheckService.class, check).create().startCommand(0, 1);
        SignUpAndResetTest.waitFor(() -> !reported.isEmpty());
        // Exactly one broadcast arrived, and it reported the account as suspended.
        assertEquals(Collections.singletonList(true), reported);
        assertTrue(account.isSuspended());
        // Once the account is suspended, the same message is refused.
        assertFalse(new MessageReceiver(SecureChat.getModel()).accept(message));
    }

    @Test
    public void changePasswordFromMyAccount() throws Exception {
        logIn();
        // a change that the server refuses ends in an error, before any data is re-keyed
        assertNotNull(new PasswordChanger(SecureChat.getModel().getCurrentRoom(), "short").changePassword(false)
                .materialize().toBlocking().first().getThrowable());
        ActivityController<MyAccountActivity> screen = Robolectric.buildActivity(MyAccountActivity.class).setup();
        screen.get().findViewById(R.id.button_my_account_password).performClick();
        // idle lets the dialog fragment's transaction run, so the fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ChangeAccountPasswordDialog dialog = (ChangeAccountPasswordDialog) screen.get().getSupportFragmentManager()
                .findFragmentByTag("ChangeAccountPasswordDialog");
        Dialog v = dialog.getDialog();
        ((EditText) v.findViewById(R.id.edittext_old_password)).setText("secret1");
        ((EditText) v.findViewById(R.id.edittext_new_password)).setText("Changed-pass2");
        ((EditText) v.findViewById(R.id.edittext_confirm)).setText("Changed-pass2");
        v.findViewById(R.id.button_dialog_ok).performClick();
        UserAccount account = SecureChat.getModel().getCurrentRoom();
        // Waits until the local secret is the new password. The token request after it rethrows
        // through single() unless the server also accepts the new password.
        SignUpAndResetTest.waitFor(() -> "Changed-pass2".equals(account.getSecret()));
        new BillingClient(UPN, "Changed-pass2").getToken().toBlocking().single();
        // the live session ends; the next sign-in knows the password changed
        SignUpAndResetTest.waitFor(() -> !SecureChat.getModel().isLoggedIn());
        // A flag stored for the next sign-in.
        assertTrue(com.ixderia.securechat.storage.AppSettings.isAccountPasswordChanged());
        screen.pause().stop().destroy();
    }

    /**
     * Skips started services until one for UsersPhotoService with the given action, runs it, and
     * returns the first photo flag broadcast afterwards. getNextStartedService returns null on an
     * empty queue, so a missing service ends in a NullPointerException.
     */
    private Boolean runPhotoService(String action, List<Boolean> published) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UsersPhotoService.class.getName().equals(intent.getComponent().getClassName()) || !action.equals(intent.getAction()));
        // Cleared before the run, so an earlier broadcast is not taken as this run's answer.
        published.clear();
        Robolectric.buildIntentService(UsersPhotoService.class, intent).create().startCommand(0, 1);
        SignUpAndResetTest.waitFor(() -> !published.isEmpty());
        return published.get(0);
    }

    @Test
    public void avatarUploadDownloadAndDelete() throws Exception {
        logIn();
        UserAccount account = SecureChat.getModel().getCurrentRoom();
        List<Boolean> published = new ArrayList<>();
        LocalBroadcastManager.getInstance(SecureChat.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                published.add(intent.getBooleanExtra("com.ixderia.securechat.Bundle.isPhotoPublished", false));
            }
        }, new IntentFilter("com.ixderia.securechat.Action.UPDATE_PHOTO"));
        // the login asks EWS for the own photo: there is none yet
        assertFalse(runPhotoService("get", published));

        // A real 64x64 JPEG, so the upload carries an image that can be decoded.
        File photo = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // what the profile screen's save and remove do
        UsersPhotoService.startUpdate(SecureChat.getInstance(), account.getUpn(), account.getJid(), photo.getPath(), account.getSecret());
        assertTrue(runPhotoService("update", published));
        // The server now holds a photo for the account.
        assertTrue(server.hasPhoto(UPN));
        UsersPhotoService.startGet(SecureChat.getInstance(), account.getUpn(), account.getJid(), account.getSecret());
        assertTrue(runPhotoService("get", published));
        // Deleting reports published as true, yet the server afterwards holds no photo for the
        // account.
        UsersPhotoService.startDelete(SecureChat.getInstance(), account.getUpn(), account.getJid(), account.getSecret());
        assertTrue(runPhotoService("delete", published));
        assertFalse(server.hasPhoto(UPN));
    }
}
