/*
 * Extends the SMP controls with message flow (receive and send), refreshing or ending a session,
 * and direct access to the session map by SessionID.
 */
package com.ixderia.securechat.otr;

import com.ixderia.securechat.message.Message2;

import java.io.IOException;

import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;

public interface OtrSessionService extends OtrSessionControl {

	boolean onMessage(Message2 message) throws Exception;

	void refreshSession2(String from, String to);

	void endSessionWith(String from, String to);

	void sendCheckOtr(SessionID sessionID);

	void removeSession(SessionID userAndContact);

	Session getSession(SessionID userAndContact);

	void clearSessions();

	void sendMessage(Message2 message) throws IOException;
}
