package com.ixderia.securechat.otr;

import net.java.otr4j.OtrEngineHost;
import net.java.otr4j.OtrEngineListener;
import net.java.otr4j.OtrSessionManager;
import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * otr4j session manager whose session map is open to its owner, so single sessions can be dropped and all of them
 * cleared (stock OtrSessionManagerImpl keeps its map private). Sessions are created on first use, as there.
 */
public class OtrSessionMap implements OtrSessionManager {

    private final OtrEngineHost host;
    private final Map<SessionID, Session> sessions = new ConcurrentHashMap<>();
    private final List<OtrEngineListener> listeners = new CopyOnWriteArrayList<>();
    private final OtrEngineListener forwarder = new OtrEngineListener() {
        @Override
        public void sessionStatusChanged(SessionID sessionID) {
            for (OtrEngineListener l : listeners) {
                l.sessionStatusChanged(sessionID);
            }
        }

        @Override
        public void multipleInstancesDetected(SessionID sessionID) {
            for (OtrEngineListener l : listeners) {
                l.multipleInstancesDetected(sessionID);
            }
        }

        @Override
        public void outgoingSessionChanged(SessionID sessionID) {
            for (OtrEngineListener l : listeners) {
                l.outgoingSessionChanged(sessionID);
            }
        }
    };

    public OtrSessionMap(OtrEngineHost host) {
        if (host == null) {
            throw new IllegalArgumentException("OtrEngineHost required");
        }
        this.host = host;
    }

    @Override
    public synchronized Session getSession(SessionID sessionID) {
        if (sessionID == null) {
            throw new IllegalArgumentException();
        }
        Session session = sessions.get(sessionID);
        if (session == null) {
            session = new SessionImpl(sessionID, host);
            session.addOtrEngineListener(forwarder);
            sessions.put(sessionID, session);
        }
        return session;
    }

    /** The live map of sessions: removing an entry drops that session, the next getSession starts afresh. */
    public Map<SessionID, Session> getSessions() {
        return sessions;
    }

    @Override
    public void addOtrEngineListener(OtrEngineListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeOtrEngineListener(OtrEngineListener listener) {
        listeners.remove(listener);
    }
}
