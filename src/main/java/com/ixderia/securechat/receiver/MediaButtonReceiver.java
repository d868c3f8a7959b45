/*
 * Toggles voice through VoiceController when the headset hook button is released, and stops the
 * media-button broadcast from going further.
 */
package com.ixderia.securechat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixderia.securechat.audio.VoiceController;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                int action = event.getAction();
                // Acting only on ACTION_UP makes one press and release toggle once rather than
                // twice.
                if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                        && action == KeyEvent.ACTION_UP) {
                    VoiceController.toggle();
                }
                // Aborts every media-button event that carries a KeyEvent, not only the hook key,
                // so lower-priority receivers of the ordered broadcast do not get it.
                abortBroadcast();
            }
        }
    }

}
