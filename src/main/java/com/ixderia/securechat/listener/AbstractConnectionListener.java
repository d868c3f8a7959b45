/*
 * Logs Smack connection lifecycle events and reduces a connection closed on error to one of two
 * subclass callbacks. onConflict handles a conflict stream error, and onConnectionError receives
 * message text for every other failure.
 */
package com.ixderia.securechat.listener;

import com.ixderia.securechat.crypto.JidUtils;

import biz.calnovan.Logger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

public abstract class AbstractConnectionListener implements ConnectionListener {

    protected abstract void onConnectionError(String cause);

    protected abstract void onConflict();

    @Override
    public void connectionClosed() {
        Logger.d("XMPP connection was closed.");
    }

    @Override
    public void connectionClosedOnError(Exception exception) {
        Logger.d("Connection to XMPP server was lost. ");
        if (exception instanceof XMPPException) {
            StreamError streamError = exception instanceof XMPPException.StreamErrorException
                    ? ((XMPPException.StreamErrorException) exception).getStreamError() : null;
            // The enum name is compared with conflict. Any other stream error, or an XMPPException
            // that is not a stream error, goes to onConnectionError.
            if (streamError != null && "conflict".equals(streamError.getCondition().name())) {
                onConflict();
            }
            else {
                String msg = JidUtils.nullToEmpty(exception.getMessage());
                // these transport errors get no special handling
                if (msg.contains("Could not parse body")) {

                }
                if (msg.contains("SC Response Timeout")) {

                }
                if (msg.contains("Could not obtain response")) {

                }
                // The exception text passed on is unchanged by the three checks above.
                onConnectionError(msg);
            }
        }
        else {
            Logger.d("Can't reveal exception reason.");
            // Non-XMPP failures, such as an IOException, also reach onConnectionError, with
            // unknown given to JidUtils.valueOrDefault as the fallback.
            onConnectionError(JidUtils.valueOrDefault(exception.getMessage(), "unknown"));
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        Logger.d("Reconnecting in %d seconds.", seconds);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger.d("Failed to reconnect to the XMPP server.");
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.d("Successfully reconnected to the XMPP server.");
    }
}
