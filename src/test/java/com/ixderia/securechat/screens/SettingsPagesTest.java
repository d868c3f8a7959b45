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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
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
        menu.get().findViewById(button).performClick();
        Intent next = Shadows.shadowOf(menu.get()).getNextStartedActivity();
        menu.pause().stop().destroy();
        return Robolectric.buildActivity(SettingsHostActivity.class, next).setup();
    }

    @Test
    public void messagesPageSwitchPersists() throws Exception {
        ActivityController<SettingsHostActivity> page = openPage(R.id.button_settings_messages);
        SwitchCompat security = page.get().findViewById(R.id.message_checkbox_security);
        boolean before = account.isSecurityEnabled();
        security.performClick();
        assertEquals(!before, account.isSecurityEnabled());
        page.pause().stop().destroy();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        UserAccount stored = model.getDatabase().findConversation("judy@localhost");
        assertEquals(!before, stored.isSecurityEnabled());
    }
}
