/*
 * Follows wired-headset plug events and sets the chat model's typing flag to match, refreshing the
 * roster after each change. createIntentFilter supplies a filter for registering the receiver at
 * runtime.
 */
package com.ixderia.securechat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;

public class WiredHeadsetReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        return filter;
    }

    private void handleHeadsetState(Intent intent) {
        // A missing state extra defaults to 0 and counts as unplugged. Values other than 0 and 1
        // change nothing, though the app is still initialized.
        int state = intent.getIntExtra("state", 0);
        SecureChat.ensureInitialized();
        ChatService model = SecureChat.getModel();
        switch (state) {
            case 0:
                model.setTypingEnabled(false);
                model.refreshRoster();
                break;

            case 1:
                model.setTypingEnabled(true);
                model.refreshRoster();
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            handleHeadsetState(intent);
        }
    }

}
