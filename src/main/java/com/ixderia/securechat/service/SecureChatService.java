package com.ixderia.securechat.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.ixderia.securechat.crypto.NotificationHelper;
import com.ixderia.securechat.receiver.ConnectionReceiver;

/**
 * The foreground service that keeps the process, and so the chat connection, alive. Its
 * notification shows the connection state and is refreshed by showForegroundNotification.
 */
public class SecureChatService extends Service {

    private static final int NOTIFICATION_ID = 1001;
    private static boolean running;
    private final ConnectionReceiver connectionReceiver = new ConnectionReceiver();

    /**
     * Rebuilds the notification with the current connection state while the service runs.
     */
    public static void showForegroundNotification(Context context) {
        if (running) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, NotificationHelper.buildForegroundNotification(context));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 7 on, CONNECTIVITY_ACTION reaches only receivers registered at run time.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        startForeground(NOTIFICATION_ID, NotificationHelper.buildForegroundNotification(this));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(connectionReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
