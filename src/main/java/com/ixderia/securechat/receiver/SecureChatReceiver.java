/*
 * Dispatches external broadcasts by action. Remote-settings updates start a settings service, and
 * a headset hook release toggles voice. Boot and reconnect actions initialize the app, and
 * reconnect also stops the model's service. A password update starts the password service and
 * marks it pending, and a display-name intent passes its UPN and display name to PasswordUpdater.
 * Actions that match no branch are ignored.
 */
package com.ixderia.securechat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.PasswordUpdater;
import com.ixderia.securechat.audio.VoiceController;
import com.ixderia.securechat.service.ChangeUserPasswordService;
import com.ixderia.securechat.service.UpdateRemoteSettingsService;

/**
 * Receives broadcast intents for SecureChat specific actions.
 */
public class SecureChatReceiver extends BroadcastReceiver {

    private static final String TAG = SecureChatReceiver.class.getSimpleName();

    /**
     * Set true only when the password-update service is started; no shown code resets it.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    public boolean passwordUpdatePending = false;

    /**
     * Matches the platform boot-completed action and two quick-boot power-on actions that some
     * devices send instead.
     */
    private boolean isBootAction(String action) {
        return Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                "android.intent.action.QUICKBOOT_POWERON".equals(action) ||
                "com.htc.intent.action.QUICKBOOT_POWERON".equals(action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.ixderia.policymanager.SETTINGS_UPDATED".equals(action)) {
            UpdateRemoteSettingsService.start(context);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_UP) {
                VoiceController.toggle();
            }
        } else if (this.isBootAction(action)) {
            SecureChat.ensureInitialized();
        } else if ("com.ixderia.securechat.Action.START_RECONNECT".equals(action)) {
            SecureChat.ensureInitialized();
            // Initializes first so the model is set up, then stops its service.
            SecureChat.getModel().stopService();
        } else if ("com.ixderia.policymanager.UPDATE_PASSWORD".equals(intent.getAction())) {
            context.startService(new Intent(context, ChangeUserPasswordService.class));
            passwordUpdatePending = true;
        } else if ("com.ixderia.secureemail.action.DISPLAYNAME_FROM_AMC".equals(action)) {
            String upn = intent.getStringExtra("BUNDLE_UPN");
            String displayName = intent.getStringExtra("BUNDLE_DISPLAYNAME");

            // Either extra is null when absent and is passed on unchanged.
            PasswordUpdater.updatePasswordForUser(upn, displayName);
        }
    }
}
