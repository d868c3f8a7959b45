/*
 * One stateless shared instance turns each push or notify payload into a broadcast, sent through
 * the app context.
 */
package com.ixderia.securechat.xmpp.iq;

import android.content.Intent;

import com.ixderia.securechat.SecureChat;

import biz.calnovan.Logger;

/**
 * Hands the server's push and notify IQs on to the app as broadcasts (action ACTION_PUSH / ACTION_NOTIFY with the
 * payload in EXTRA_PAYLOAD).
 */
public final class ServerIqHandler {

    public static final String ACTION_PUSH = "com.ixderia.securechat.action.SERVER_PUSH";
    public static final String ACTION_NOTIFY = "com.ixderia.securechat.action.SERVER_NOTIFY";
    public static final String EXTRA_PAYLOAD = "payload";

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final ServerIqHandler INSTANCE = new ServerIqHandler();

    private ServerIqHandler() {
    }

    public static ServerIqHandler getInstance() {
        return INSTANCE;
    }

    public void onPushIq(String payload) {
        send(ACTION_PUSH, payload);
    }

    public void onNotifyIq(String payload) {
        send(ACTION_NOTIFY, payload);
    }

    private void send(String action, String payload) {
        // Only the action is logged, not the payload.
        Logger.log("ServerIq", action);
        Intent intent = new Intent(action);
        // Limiting the broadcast to this app's package keeps other apps' receivers from getting
        // the payload.
        intent.setPackage(SecureChat.getAppContext().getPackageName());
        intent.putExtra(EXTRA_PAYLOAD, payload);
        SecureChat.getAppContext().sendBroadcast(intent);
    }
}
