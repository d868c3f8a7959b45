/*
 * Sends broadcasts through LocalBroadcastManager, so they reach only receivers registered with
 * that manager inside this process. Every helper ends up in sendActionWithExtras, which builds an
 * intent carrying the action and any extras.
 */
package com.ixderia.securevoice.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastSender {

    public static void sendAction(Context context, String action) {
        sendActionWithExtras(context, action, null);
    }

    public static void sendActionWithExtras(Context context, String action, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        // With null extras the intent carries the action alone.
        if (extras != null)
            intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendRegistrationStateChanged(Context context) {
        sendAction(context, "com.ixderia.securevoice.action.REGISTRATION_STATE_CHANGED");
    }

    public static void sendInitReady(Context context) {
        sendAction(context, "com.ixderia.securevoice.action.INIT_READY");
    }
}
