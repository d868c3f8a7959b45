package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.SettingsActivity;
import com.ixderia.securechat.activity.SettingsHostActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;

import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private ChatService model;
    private UserAccount account;

    @Before
    public void signedIn() throws Exception {
        account = SignedIn.account();
        model = SecureChat.getModel();
    }

    /** The settings menu opens the page the button names; a switch there is stored with the account. */
    private ActivityController<SettingsHostActivity> openPage(int button) {
        ActivityController<SettingsActivity> menu = Robolectric.buildActivity(SettingsActivity.class).setup();
        SignedIn.click(menu.get().findViewById(button));
        Intent next = Shadows.shadowOf(menu.get()).getNextStartedActivity();
        menu.pause().stop().destroy();
        return Robolectric.buildActivity(SettingsHostActivity.class, next).setup();
    }

    @Test
    public void messagesPageSwitchPersists() throws Exception {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_messages);
        SwitchCompat security = page.get().findViewById(R.id.message_checkbox_security);
        boolean before = account.isSecurityEnabled();
        SignedIn.click(security);
        assertEquals(!before, account.isSecurityEnabled());
        page.pause().stop().destroy();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        UserAccount stored = model.getDatabase().findConversation("judy@localhost");
        assertEquals(!before, stored.isSecurityEnabled());
    }

    /** The account page observes the model: with no live session it sends the user to the login screen. */
    @Test
    public void accountPageMergeSwitchAndObserver() {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_account);
        boolean before = account.isMergeContactsEnabled();
        SignedIn.click(page.get().findViewById(R.id.switch_merge_contacts));
        assertEquals(!before, account.isMergeContactsEnabled());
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
        boolean reports = AppSettings.isMintIntegration();
        SignedIn.click(page.get().findViewById(R.id.switch_bugreport));
        assertEquals(!reports, AppSettings.isMintIntegration());
        page.pause().stop().destroy();
    }

    @Test
    public void historyPageDefaultModeChoice() throws Exception {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_history);
        SignedIn.click(page.get().findViewById(R.id.button_history_mode));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radiogroup_history_mode)).check(R.id.radiobutton_not_save_history);
        SignedIn.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        SignedIn.waitFor(() -> account.getDefaultHistoryMode() == SaveHistoryMode.NOT_SAVE_HISTORY);
        assertEquals(SaveHistoryMode.NOT_SAVE_HISTORY, account.getDefaultHistoryMode());
        page.pause().stop().destroy();
    }
}
