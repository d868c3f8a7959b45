/*
 * Robolectric tests of the main navigation screen after a real sign-in. They cover the
 * suspended-account snackbar that leads to the subscription screen, the no-internet message, and
 * the drawer avatar after a photo upload. Each test calls signIn. It starts a BillingServer with
 * one account, seeds the stored login and clicks auto-login on the lock screen. It then marks the
 * tips as seen and builds NavigationActivity from the intent the lock screen started. Teardown
 * destroys that activity, shuts the app down, clears credentials and closes the server.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixderia.securechat.AppConfig;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.service.UsersPhotoService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.service.SuspendAccCheckService;
import com.ixderia.securechat.storage.CredentialStore;
import com.ixderia.securechat.storage.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import standin.billing.BillingServer;

/** The main screen of a signed-in account (judy) against the stand-in billing server, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest {
    private static final String UPN = "judy@localhost";
    private BillingServer server;
    /**
     * The main screen built by signIn, kept for teardown.
     */
    private ActivityController<NavigationActivity> nav;

    @After
    public void tearDown() throws Exception {
        // server is set only inside signIn, so tearDown relies on every test having called it.
        if (nav != null) nav.pause().stop().destroy();
        SecureChat.getInstance().shutdown();
        CredentialStore.clearCredentials();
        server.close();
    }

    /** Signs in with the stored login from the lock screen and opens the main screen it starts. */
    private NavigationActivity signIn() throws Exception {
        // The app's start-up check, 2 s after boot, is over before anyone signs in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        server = new BillingServer("localhost").addConsumer(AppConfig.getInstance().getSku(), AppConfig.getInstance().getToken())
                .addAccount(UPN, "secret1", "Judy", "Tester", "judy@mail.example").start();
        String login = "judy\\40localhost";
        CredentialStore.setUpn(login);
        PreferenceStore.setEncryptedUpn(login, "secret1");
        ActivityController<LoginScreenActivity> lock = Robolectric.buildActivity(LoginScreenActivity.class,
                LoginScreenActivity.createLockIntent(SecureChat.getInstance())).setup();
        lock.get().findViewById(R.id.button_sign_in_autologin).performClick();
        SignUpAndResetTest.waitFor(() -> shadowOf(lock.get()).peekNextStartedActivity() != null);
        // The intent is taken before the lock screen is destroyed and is reused to build the main
        // screen with the same extras.
        Intent main = shadowOf(lock.get()).getNextStartedActivity();
        lock.pause().stop().destroy();
        // Tips already seen: their overlay would cover the screen.
        PreferenceStore.setFlag06(UPN, true); PreferenceStore.setFlag07(UPN, true); PreferenceStore.setFlag13(UPN, true);
        PreferenceStore.setFlag14(UPN, true); PreferenceStore.setFlag16(UPN, true); PreferenceStore.setFlag17(UPN, true);
        PreferenceStore.setFlag18(UPN, true);
        nav = Robolectric.buildActivity(NavigationActivity.class, main).setup();
        return nav.get();
    }

    @Test
    public void suspendedAccountBannerRenewOpensSubscriptionScreen() throws Exception {
        NavigationActivity a = signIn();
        // the licence look-up after login has answered: no secure pack, so the account can be renewed
        SignUpAndResetTest.waitFor(() -> SecureChat.getModel().getCurrentRoom().isRenewable());
        // the periodic check the login schedules: the secure API reports chat inactive
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent holds the SuspendAccCheckService intent; running it directly
        // performs the check without waiting for the alarm time.
        Intent check = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildIntentService(SuspendAccCheckService.class, check).create().startCommand(0, 1);
        // waitFor idles until the snackbar's action view is in the screen.
        SignUpAndResetTest.waitFor(() -> a.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals(a.getString(R.string.snackbar_suspended_acc),
                ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The renew action starts BillingActivity through the application, so the intent is on the
        // application's queue, not on the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lostNetworkShowsNoInternetMessage() throws Exception {
        NavigationActivity a = signIn();
        TextView info = a.findViewById(R.id.text_view_info_message);
        // From here the ConnectivityManager reports no active network to every check.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SecureChat.getModel().clearCache(); // the model tells its observers of a change
        SignUpAndResetTest.waitFor(() -> a.getString(R.string.no_internet_connection).equals(info.getText().toString()));
        // The message is also shown in the red info color.
        assertEquals(a.getColor(R.color.info_message_red), info.getCurrentTextColor());
    }

    /** An avatar published from the profile screen shows in the drawer once the photo-updated broadcast arrives. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric's own image decoder reads no file descriptor
    public void publishedAvatarShowsInTheDrawer() throws Exception {
        NavigationActivity a = signIn();
        UserAccount account = SecureChat.getModel().getCurrentRoom();
        // The image is written to the app's own avatar path for this jid, at 64x48 so that width
        // and height differ and a swapped size would show.
        File avatar = AppFiles.getAvatarFile(a, account.getJid());
        avatar.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        UsersPhotoService.startUpdate(a, account.getUpn(), account.getJid(), avatar.getPath(), account.getSecret());
        Intent update;
        // Skips earlier started services until the update one; an empty queue yields null and
        // fails on getAction.
        do {
            update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"update".equals(update.getAction()));
        Robolectric.buildIntentService(UsersPhotoService.class, update).create().startCommand(0, 1);
        ImageView image = a.findViewById(R.id.imageview_drawer_avatar);
        // An intrinsic width of 64 means the new bitmap has replaced whatever drawable was shown;
        // the height must then be 48.
        SignUpAndResetTest.waitFor(() -> image.getDrawable().getIntrinsicWidth() == 64);
        assertEquals(48, image.getDrawable().getIntrinsicHeight());
    }
}
