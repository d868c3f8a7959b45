/*
 * Runs on the IntentService worker thread. schedulePeriodicCheck sets an alarm that starts the
 * service. onHandleIntent finds the logged-in account and asks the exchange client for its status.
 * handleSubscribeStatus passes the result to the model and broadcasts whether chat is suspended.
 * With no model or no current account, the run ends without asking.
 */
package com.ixderia.securechat.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixderia.billing.exchange.ExchangeClient;
import com.ixderia.billing.rest.dto.response.ExchangeStatus;
import com.ixderia.securechat.AppConfig;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.session.UserAccount;

import java.util.concurrent.TimeUnit;

import biz.calnovan.Logger;

/**
 * Asks the account server, once an hour while logged in, whether the account is suspended, and
 * hands the answer to the model and to the screens (ACCOUNT_SUSPEND_STATUS).
 */
public class SuspendAccCheckService extends IntentService {

    private static final long CHECK_PERIOD = TimeUnit.HOURS.toMillis(1);

    public SuspendAccCheckService() {
        super("SuspendAccCheckService");
    }

    /**
     * Checks now and then every CHECK_PERIOD; a new call replaces the earlier schedule.
     */
    public static void schedulePeriodicCheck(Context context) {
        // Request code 0 and an equal intent give back the same PendingIntent, so the alarm set
        // below replaces the earlier one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, SuspendAccCheckService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake a sleeping device; the first run is due at once, and
        // later ones come about every hour as the system batches them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                CHECK_PERIOD, pendingIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ChatService model = SecureChat.getModel();
        UserAccount account = model == null ? null : model.getCurrentRoom();
        if (account == null) {
            return;
        }
        // toBlocking keeps onHandleIntent waiting until the status or an error arrives, because
        // the service stops itself once this method returns; errors are only logged.
        new ExchangeClient(AppConfig.getInstance(), account.getUpn(), account.getSecret())
                .fetchStatus()
                .toBlocking()
                .subscribe(ExchangeStatusAction.create(this), Logger::error);
    }

    void handleSubscribeStatus(ExchangeStatus status) {
        SecureChat.getModel().onExchangeStatus(status);
        // A status whose chat flag is off is reported as suspended (true).
        BroadcastSender.sendAccountSuspendStatus(this, !status.active.chat);
    }
}
