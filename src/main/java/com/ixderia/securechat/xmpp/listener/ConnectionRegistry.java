package com.ixderia.securechat.xmpp.listener;

import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * The current XMPP connection and the chat stanza listeners on it. A new connection takes over the listeners
 * registered so far; listeners added later go on the current connection.
 */
public final class ConnectionRegistry {

    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    private XMPPConnection connection;
    private final List<ChatStanzaListener> listeners = new ArrayList<>();

    private ConnectionRegistry() {
    }

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void setConnection(XMPPConnection newConnection) {
        if (connection != null) {
            for (ChatStanzaListener listener : listeners) {
                connection.removeAsyncStanzaListener(listener);
            }
        }
        listeners.clear();
        connection = newConnection;
    }

    public synchronized void addListener(ChatStanzaListener listener) {
        listeners.add(listener);
        if (connection != null) {
            connection.addAsyncStanzaListener(listener, ChatStanzaListener.FILTER);
        }
    }
}
