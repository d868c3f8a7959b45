/*
 * Shared stateless function that maps a connection to its isConnected result as a Boolean, for use
 * with Optional.map. The argument is cast to XMPPTCPConnection, so any other type throws
 * ClassCastException.
 */
package com.ixderia.securechat.connection;

import java8.util.function.Function;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

final class ConnectedFunction implements Function {
    private final static ConnectedFunction INSTANCE = new ConnectedFunction();

    private ConnectedFunction() {

    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        final AbstractXMPPConnection conn = (XMPPTCPConnection) o;

        return conn.isConnected();
    }
}
