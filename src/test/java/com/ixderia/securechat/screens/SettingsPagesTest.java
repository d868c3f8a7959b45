/*
 * Tests the settings pages of the chat app under Robolectric, each starting from the logged-in
 * state that SignedIn builds before every test. A page is reached as a user would reach it: the
 * settings menu is built, the page's button is tapped, and the host activity is started from the
 * intent the menu fired. Each test flips a switch or picks a value. It then reads the result back
 * from the account, the stored conversation, app-wide settings or a freshly opened page. Taps go
 * through SignedIn.click so ButterKnife's shared debounce flag never swallows a later tap, and
 * each page is destroyed before the next one opens.
 */
package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.support.v7.widget.SwitchCompat;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.SettingsActivity;
import com.ixderia.securechat.activity.SettingsHostActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securevoice.AccountManager2;

import java.util.Arrays;

import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.storage.AppSettings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * The app-wide chat model, fetched after SignedIn has initialized the app; tests read stored
     * conversations through its database.
     */
    private ChatService model;
    /**
     * The pages under test change this object directly, so tests can read it right after a tap.
     */
    private UserAccount account;

    @Before
    public void signedIn() throws Exception {
        // Runs before each test, so every test starts with a fresh account object; setup fails
        // with IllegalStateException if the model's check after subscribing the account comes back
        // false.
        account = SignedIn.account();
        model = SecureChat.getModel();
    }

    /** The settings menu opens the page the button names; a switch there is stored with the account. */
    private ActivityController<SettingsHostActivity> openPage(int button) {
        // setup() carries the menu through create, start and resume, so its buttons are laid out
        // and clickable.
        ActivityController<SettingsActivity> menu = Robolectric.buildActivity(SettingsActivity.class).setup();
        SignedIn.click(menu.get().findViewById(button));
        // The menu opens a page by starting the host activity; the shadow only records that
        // intent, and it is reused below as the host's launch intent.
        Intent next = Shadows.shadowOf(menu.get()).getNextStartedActivity();
        // The menu is torn down before the page is built, so only the page's activity is alive
        // while the test runs.
        menu.pause().stop().destroy();
        return Robolectric.buildActivity(SettingsHostActivity.class, next).setup();
    }

    @Test
    public void messagesPageSwitchPersists() throws Exception {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_messages);
        SwitchCompat security = page.get().findViewById(R.id.message_checkbox_security);
        // The value is read before the tap, so the test holds whichever way the switch started.
        boolean before = account.isSecurityEnabled();
        SignedIn.click(security);
        assertEquals(!before, account.isSecurityEnabled());
        page.pause().stop().destroy();
        // The stored conversation is read only after a fixed half-second pause and a run of
        // pending main-thread tasks, so a save still under way when the page was destroyed can
        // land first.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The conversation is looked up by the login name, so this checks the persisted copy, not
        // the in-memory account.
        UserAccount stored = model.getDatabase().findConversation("judy@localhost");
        assertEquals(!before, stored.isSecurityEnabled());
    }

    /** Opening and leaving the messages page asks nothing of Bluetooth, also once the request's 2 s are over. */
    @Test
    public void messagesPageOpenAsksNoBluetooth() {
        // Bluetooth is turned on first, so a page that acted on it would have something to ask
        // for.
        account.setBluetoothEnabled(true);
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_messages);
        page.pause().stop().destroy();
        // Advances Robolectric's clock by 3 s and runs what is due, past the 2 s delay, so a
        // delayed request would already have started.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // openPage already consumed the host's own start, so null means nothing else was started.
        assertNull(Shadows.shadowOf(page.get()).getNextStartedActivity());
    }

    /** "Low resolution" turned off shows off when the page opens again, and the chat's camera reads it. */
    @Test
    public void messagesPageLowResKeepsOff() {
        // Low resolution starts on, so the single tap below turns it off.
        account.setLowResEnabled(true);
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_messages);
        SignedIn.click(page.get().findViewById(R.id.message_checkbox_lowres));
        page.pause().stop().destroy();
        // The camera flag is checked on the account after the page is gone, which is where the
        // chat screen would read it.
        assertFalse(account.isCustomCameraEnabled());
        // A second openPage builds a new menu and a new host, so the switch state can only come
        // from what was kept.
        page = openPage(R.id.button_settings_messages);
        assertFalse(((SwitchCompat) page.get().findViewById(R.id.message_checkbox_lowres)).isChecked());
        page.pause().stop().destroy();
    }

    /** The account page observes the model: with no live session it sends the user to the login screen. */
    @Test
    public void accountPageMergeSwitchAndObserver() {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_account);
        boolean before = account.isMergeContactsEnabled();
        SignedIn.click(page.get().findViewById(R.id.switch_merge_contacts));
        assertEquals(!before, account.isMergeContactsEnabled());
        // The merge toggle has already taken effect before the redirect is checked.
        Intent next = Shadows.shadowOf(page.get()).getNextStartedActivity();
        assertEquals(LoginScreenActivity.class.getName(), next.getComponent().getClassName());
        page.pause().stop().destroy();
    }

    @Test
    public void callVideoAndSecurityPages() {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_call_video);
        boolean video = account.isVideoEnabled();
        SignedIn.click(page.get().findViewById(R.id.switch_enable_call));
        assertEquals(!video, account.isVideoEnabled());
        page.pause().stop().destroy();

        page = openPage(R.id.button_settings_security);
        // The bug-report switch lives in app-wide settings, not in the account, so it is read from
        // AppSettings before and after the tap.
        boolean reports = AppSettings.isMintIntegration();
        SignedIn.click(page.get().findViewById(R.id.switch_bugreport));
        assertEquals(!reports, AppSettings.isMintIntegration());
        page.pause().stop().destroy();
    }

    /** On a device with a camera, "Enable video" is taken and stored. */
    @Test
    public void callVideoPageEnablesVideoWithACamera() {
        // The package manager is told the device has a camera of some kind.
        Shadows.shadowOf(SecureChat.getAppContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        account.setVideoEnabled(true);
        // The account allows video while the voice side starts with it off, so the tap is expected
        // to turn the voice side's flag from false to true.
        AccountManager2.getInstance().setVideoEnabled(false);
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_call_video);
        CompoundButton video = page.get().findViewById(R.id.switch_enable_video);
        SignedIn.click(video);
        // Both values sit in one list, so a failure shows the switch and the stored flag together.
        assertEquals(Arrays.asList(true, true), Arrays.asList(video.isChecked(), AccountManager2.getInstance().isVideoEnabled()));
        page.pause().stop().destroy();
    }

    /** "Accept incoming video" turned off shows off when the page opens again. */
    @Test
    public void callVideoPageKeepsAcceptIncomingVideo() {
        account.setVideoEnabled(true);
        AccountManager2.getInstance().setVideoEnabled(true);
        // Account video, voice-side video and hardware acceleration are all on before the page
        // opens; with them the accept switch starts enabled and checked, as asserted next.
        AccountManager2.getInstance().setHardwareAcceleration(true);
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_call_video);
        CompoundButton accept = page.get().findViewById(R.id.switch_accept_incoming_video);
        assertTrue(accept.isEnabled() && accept.isChecked());
        SignedIn.click(accept);
        page.pause().stop().destroy();
        page = openPage(R.id.button_settings_call_video);
        assertFalse(((CompoundButton) page.get().findViewById(R.id.switch_accept_incoming_video)).isChecked());
        page.pause().stop().destroy();
    }

    @Test
    public void historyPageDefaultModeChoice() throws Exception {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_history);
        SignedIn.click(page.get().findViewById(R.id.button_history_mode));
        // The history-mode button opens an AlertDialog, and Robolectric hands back the most recent
        // one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radiogroup_history_mode)).check(R.id.radiobutton_not_save_history);
        // The positive button confirms the radio choice made above.
        SignedIn.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Polls up to 100 times at 100 ms, running main-thread tasks each time; on timeout it
        // returns silently, so the assertion below is what fails.
        SignedIn.waitFor(() -> account.getDefaultHistoryMode() == SaveHistoryMode.NOT_SAVE_HISTORY);
        assertEquals(SaveHistoryMode.NOT_SAVE_HISTORY, account.getDefaultHistoryMode());
        page.pause().stop().destroy();
    }

    /** Switches, LED colour, sound and mute of the notifications page reach what the notifier reads. */
    @Test
    public void notificationsPageChoicesReachTheNotifier() throws Exception {
        // Robolectric's media player plays nothing it has not been told about: every sound is known here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Vibrate and LED start off, so the taps below turn them on; the stored values are
        // asserted true at the end.
        account.setNotifyInBackground(true);
        account.setVibrateChat(false);
        account.setLedLightChatEnabled(false);
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_notifications);
        SettingsHostActivity a = page.get();
        SignedIn.click(a.findViewById(R.id.switch_vibrate_chat));
        SignedIn.click(a.findViewById(R.id.switch_notification_light_chat));
        SignedIn.click(a.findViewById(R.id.textview_led_light_chat));
        // The colour picker is a dialog fragment, and pending transactions are run so it can be
        // found by tag right away.
        a.getSupportFragmentManager().executePendingTransactions();
        android.app.Dialog colors = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ColorPickerDialog.tag")).getDialog();
        ListView list = colors.findViewById(R.id.colors_list);
        // The adapter builds row 3, the fourth colour, and its container is clicked; the page then
        // shows Blue, and the stored LED value ends up as 3.
        list.getAdapter().getView(3, null, list).findViewById(R.id.layout_container).performClick();
        SignedIn.click(colors.findViewById(R.id.button_dialog_ok));
        assertEquals("Blue", ((TextView) a.findViewById(R.id.textview_led_light_chat)).getText().toString());

        // The sound label starts the ringtone picker for a result, and the shadow records that
        // request.
        SignedIn.click(a.findViewById(R.id.textview_sound_profile));
        Uri chime = Uri.fromFile(new java.io.File(a.getFilesDir(), "chime.ogg"));
        // Feeds the picker's own intent back with RESULT_OK and the chosen file URI, as if the
        // user had picked it.
        Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        assertEquals("chime.ogg", ((TextView) a.findViewById(R.id.textview_sound_profile)).getText().toString());
        assertEquals(chime, model.getAvatarUri());

        // an incoming text vibrates and blinks the chosen colour
        Message2 text = Message2.createTextMessage("hi", "hank\\40localhost@localhost", account.getJid(), new java.util.Date());
        // accept returning true means the message was taken; the vibration and LED notification
        // checked below come from it.
        assertTrue(new MessageReceiver(model).accept(text));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, Shadows.shadowOf(vibrator).getMilliseconds());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // 0xFF0000FF is opaque blue in ARGB, the colour picked in the dialog; any notification
        // with that colour and a small icon passes.
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> n.ledARGB == 0xFF0000FF && n.getSmallIcon() != null));

        // muted for an hour: with that chat on screen nothing more sounds or vibrates
        SignedIn.click(a.findViewById(R.id.notification_settings_mute_notification_time));
        a.getSupportFragmentManager().executePendingTransactions();
        SignedIn.click(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MND.TAG")).getDialog()
                .findViewById(R.id.dialog_notification_mute_1h));
        assertEquals(a.getString(R.string.info_notification_mute_1h),
                ((TextView) a.findViewById(R.id.notification_settings_mute_notification_time)).getText().toString());
        // The page is destroyed before the second message, so the mute is checked without the
        // settings screen alive.
        page.pause().stop().destroy();
        // Resets the vibrator shadow, so a zero reading below can only mean the second message did
        // not vibrate.
        org.robolectric.shadows.ShadowVibrator.reset();
        // Activates the chat with the sender, so the second message arrives for the chat on
        // screen.
        model.activateChat(text.getFrom());
        assertTrue(new MessageReceiver(model).accept(text));
        assertEquals(0, Shadows.shadowOf(vibrator).getMilliseconds());

        // 3600000 ms is one hour; the test waits until the stored mute reaches it, then reads the
        // stored conversation once.
        SignedIn.waitFor(() -> model.getDatabase().findConversation(SignedIn.LOGIN).getMuteType() == 3600000L);
        UserAccount stored = model.getDatabase().findConversation(SignedIn.LOGIN);
        // The stored LED colour 3 is the row index picked in the colour dialog.
        assertEquals(java.util.Arrays.asList(true, true, 3, 3600000L),
                java.util.Arrays.asList(stored.isVibrateChat(), stored.isLedLightChatEnabled(), stored.getLedLightChat(), stored.getMuteType()));
    }
}
