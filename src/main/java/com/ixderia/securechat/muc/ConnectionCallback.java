/*
 * Callback interface whose single method receives a Smack AbstractXMPPConnection.
 */
package com.ixderia.securechat.muc;

import org.jivesoftware.smack.AbstractXMPPConnection;

public interface ConnectionCallback {
    void onConnectionReady(AbstractXMPPConnection conn);
}
