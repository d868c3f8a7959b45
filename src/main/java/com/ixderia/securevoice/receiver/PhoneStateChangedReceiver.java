/*
 * Handles phone call state broadcasts. When a GSM call rings or goes off hook, it marks GSM as
 * busy in CoreManager and pauses every call of the core. The idle state marks GSM idle again. Any
 * other or missing state changes nothing.
 */
package com.ixderia.securevoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixderia.securevoice.CoreManager;

import org.linphone.mediastream.Log;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            // The flag is set before the instantiation check, so CoreManager records a busy line
            // even when no core exists yet.
            CoreManager.setGsmIdle(false);
            if (!CoreManager.isInstantiated()) {
                Log.i("GSM call state changed but manager not instantiated");
            } else {
                CoreManager.getCore().pauseAllCalls();
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            CoreManager.setGsmIdle(true);
        }
    }

}
