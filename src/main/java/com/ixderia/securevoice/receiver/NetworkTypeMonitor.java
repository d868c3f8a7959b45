/*
 * Polls the active network type every two seconds on the main looper and keeps the result in a
 * static field. start tears down any earlier handler before it posts the first poll. destroy
 * removes every pending callback, which ends the loop. All state is static, so start and destroy
 * act on a single poll loop per process.
 */
package com.ixderia.securevoice.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class NetworkTypeMonitor {
    /**
     * -1 means there is no active network. Any other value is the type that NetworkInfo.getType
     * returned.
     */
    private static int networkType = -1;
    private static ConnectivityManager connectivityManager;
    private static Handler sHandler;

    /**
     * Sets up the polling for network changes.
     *
     * @param context       some context
     */
    public static void start(Context context) {
        if (sHandler != null) {
            destroy();
        }

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sHandler = new Handler(Looper.getMainLooper());
        // The first poll runs as soon as the main looper reaches it. Every later poll is posted by
        // the runnable itself.
        sHandler.post(pollRunnable);
    }

    /**
     * Destroy the polling.
     */
    public static void destroy() {
        if (sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
            sHandler = null;
        }
    }

    private static Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            updateNetworkType();
            // The runnable reposts itself, so polling goes on until destroy clears the handler's
            // queue.
            sHandler.postDelayed(this, 2000);
        }
    };



    private static void updateNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        int newNetworkType = (info == null) ? -1 : info.getType();

        if (newNetworkType != networkType) {
            networkType = newNetworkType;
        }
    }

}
