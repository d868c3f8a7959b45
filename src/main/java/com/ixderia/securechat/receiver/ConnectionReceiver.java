/*
 * Reacts to connectivity-change broadcasts by refreshing the DNS resolver configuration, passing
 * the new NetworkInfo to the chat model and logging the network's state.
 */
package com.ixderia.securechat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biz.calnovan.Logger;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;


import org.xbill.DNS.ResolverConfig;

public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * The resolver refresh runs before the action check, so it happens for every intent this
     * receiver gets.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

		/* Refresh DNS server list */
        ResolverConfig.refresh();

        // Any Exception from initialization, the model or logging is caught and logged here, so
        // none escapes onReceive.
        try {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                // Initializes the app before getModel; if the model or the network info is still
                // null, the change is skipped.
                SecureChat.ensureInitialized();
                ChatService model = SecureChat.getModel();
                if (networkInfo != null && model != null) {

                    model.onNetworkChanged(networkInfo);

                    Logger.log("ConnectionReceiver::", networkInfo.getState().name() + " "
                            + networkInfo.getReason() + " "
                            + networkInfo.getExtraInfo() + " "
                            + networkInfo.getTypeName() + " "
                            + networkInfo.getSubtypeName() + " ");

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
