/*
 * A static entry point that makes a new XmppConnector per call and returns a configured
 * XMPPTCPConnection that is not yet connected, so the caller still has to connect and log in.
 */
package com.ixderia.securechat.connection2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ConnectionFactory {
    public static XMPPTCPConnection createConnection(String domain)
            throws XMPPException, SmackException, NoSuchAlgorithmException, KeyManagementException, org.jxmpp.stringprep.XmppStringprepException {
        return new XmppConnector().connect(domain);
    }
}
