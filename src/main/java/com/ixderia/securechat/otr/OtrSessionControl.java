/*
 * Declares the OTR calls the UI side needs: starting, answering and aborting SMP, and querying a
 * contact's encryption state.
 */
package com.ixderia.securechat.otr;

import com.ixderia.securechat.contact.Contact;

import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionStatus;

public interface OtrSessionControl {
    void startSmp(SessionID sessionID, String question, String secretAnswer);

    void abortSmp2(SessionID sessionID);

    void respondSmp(SessionID sessionID, String question, String secretAnswer);

    void sendAbortSmp(SessionID sessionID);

    boolean isEncrypted(Contact contact);

    SessionStatus getSessionStatus(Contact contact);
}
