package com.ixderia.securechat.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ixderia.securechat.account2.PolicyProviderReader;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.storage.AppSettings;

/**
 * Takes over the settings the device's policy manager sets for the app, then tells the open
 * settings screens (UPDATE_REMOTE). Without a policy manager the settings stay as they are.
 */
public class UpdateRemoteSettingsService extends IntentService {

    public UpdateRemoteSettingsService() {
        super("UpdateRemoteSettingsService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, UpdateRemoteSettingsService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (PolicyProviderReader.readApkSettings(this) != null) {
            AppSettings.setMintIntegration(PolicyProviderReader.isSendDebugDataEnabled(this));
        }
        BroadcastSender.sendRemoteSettingsUpdate(this);
    }
}
