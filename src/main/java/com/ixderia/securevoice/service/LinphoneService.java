/*
 * Runs as a started, sticky foreground service that owns the voice core's lifetime. onCreate
 * registers the service as a global-state listener before starting the core, so the core's
 * GlobalOn cannot be missed. The ready flag makes sure INIT_READY is sent only once per service
 * instance. onDestroy undoes each step: listener, core, settings, flags, notification.
 */
package com.ixderia.securevoice.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixderia.securechat.R;
import com.ixderia.securevoice.CoreListener;
import com.ixderia.securevoice.CoreManager;
import com.ixderia.securevoice.NotificationUtils;
import com.ixderia.securevoice.SipManager;
import com.ixderia.securevoice.broadcast.BroadcastSender;
import com.ixderia.securevoice.policy.SettingsCache;

import org.linphone.core.LinphoneCore;

/**
 * Keeps the voice core alive in the background with an ongoing notification and loads the policy
 * settings. Once the core is on it broadcasts INIT_READY, which starts the SIP account registration.
 */
public class LinphoneService extends Service implements CoreListener.GlobalStateListener {
    private static final int NOTIFICATION_ID = 1;
    private static LinphoneService instance;
    /**
     * False until the first GlobalOn. It stops repeated GlobalOn events from sending INIT_READY
     * again.
     */
    private boolean ready;

    public static boolean isReady() {
        return instance != null && instance.ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SettingsCache.init(this);
        // Registered before createAndStart because the core can report GlobalOn while it is being
        // created.
        CoreManager.addListener(this);
        CoreManager.createAndStart(this);

        Class activityClass = SipManager.getInstance().getActivityClass();
        // With no registered activity the notification has no tap action.
        PendingIntent contentIntent = activityClass == null ? null
                : PendingIntent.getActivity(this, 0, new Intent(this, activityClass), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationUtils.createNotification(this, SipManager.getServiceName(), null,
                R.drawable.ic_voice_service, 0, null, contentIntent, true);
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onGlobalStateChanged(LinphoneCore.GlobalState state, String message) {
        if (state == LinphoneCore.GlobalState.GlobalOn && !ready) {
            ready = true;
            BroadcastSender.sendInitReady(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed. The intent,
        // which may then be null, is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The listener is removed first, so state changes during shutdown are not acted on.
        CoreManager.removeListener(this);
        CoreManager.destroy();
        SettingsCache.unregister(this);
        ready = false;
        instance = null;
        stopForeground(true);
        super.onDestroy();
    }
}
