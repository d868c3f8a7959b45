/*
 * Runs OTR sessions for chat contacts on top of the otr4j engine. Incoming bodies go through
 * onMessage and are decrypted by the session; outgoing ones go through sendMessage and are
 * transformed before the sender handles them. Each contact carries its own SessionID, created on
 * first use, and an integer OTR status that the handler and the engine callbacks in
 * OtrEngineAdapter update. Every status change that reports a difference is broadcast. After a
 * session start or refresh, a periodic timeout task moves contacts still at status 0 or below to
 * -2 once 30 seconds pass without progress.
 */
package com.ixderia.securechat.otr;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import biz.calnovan.Logger;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.receiver.BroadcastSender;

import java.io.IOException;
import java.security.KeyPair;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import net.java.otr4j.OtrEngineHost;
import net.java.otr4j.OtrEngineListener;
import net.java.otr4j.OtrException;
import net.java.otr4j.OtrKeyManagerImpl;
import net.java.otr4j.OtrPolicy;
import net.java.otr4j.OtrPolicyImpl;
import net.java.otr4j.crypto.OtrCryptoEngineImpl;
import net.java.otr4j.session.FragmenterInstructions;
import net.java.otr4j.session.InstanceTag;
import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionStatus;

public class OtrMessageHandler implements OtrSessionService {
    /**
     * Maps a contact JID to the elapsed-realtime moment its handshake wait began. The concurrent
     * map lets checkTimeoutTask remove entries while it iterates over keySet.
     */
    private final Map<String, Long> pendingCheckTimes = new ConcurrentHashMap<>();
    private final ChatService contacts;
    private final Message2.MessageHandler messageSender;
    private final Message2.MessageFilter messageListener;
    private final Handler handler;
    private final OtrSessionMap sessionManager;
    private final OtrEngineAdapter host;
    private final String accountName;
    /**
     * Wakes every 10 s and drops each entry that is at least 30 s old; the task keeps rescheduling
     * itself only while entries remain. For example, with ticks at 10, 20, 30 and 40 s, an entry
     * added at 5 s shows 25 s at the 30 s tick and is removed at the 40 s tick (35 s).
     */
    Runnable checkTimeoutTask = new Runnable() {
        public void run() {
            try {
                long currentTime = SystemClock.elapsedRealtime();
                for (String otrContact : pendingCheckTimes.keySet()) {
                    long lastTime = pendingCheckTimes.get(otrContact);
                    Logger.log("OTR LOG", "Elapsed OTR Check time: " + (currentTime - lastTime));
                    if (currentTime - lastTime >= 30000) {
                        Contact contact = contacts.getContactById(otrContact);
                        // An entry that has timed out is always removed, but its status becomes -2
                        // only if the contact has not advanced past 0, so an established session
                        // is left as it is.
                        if(contact!=null && contact.getOtrStatus()<=0) {
                            boolean changed = contact.setOtrStatus(-2);
                            contacts.setContactTyping(contact, true);
                            notifyOtrState(changed, otrContact);
                        }
                        pendingCheckTimes.remove(otrContact);
                    }
                }
                if (!pendingCheckTimes.isEmpty())
                handler.postDelayed(checkTimeoutTask, 10000);
            } catch (Exception e) {
                Logger.log("OTRProvider4j", "error end session after timeout: " + e.getMessage());
            }

        }
    };
    /**
     * The engine adapter serves both as the engine host and as the listener on the session map, so
     * its callbacks receive session events. The key manager inside it is keyed by accountName.
     */
    public OtrMessageHandler(Message2.MessageHandler messageSender, Message2.MessageFilter messageListener, ChatService contacts, String accountName) {
        this.accountName = accountName;
        this.contacts = contacts;
        this.messageSender = messageSender;
        this.messageListener = messageListener;
        handler = new Handler();
        host = new OtrEngineAdapter(new OtrPolicyImpl(98));
        this.sessionManager = new OtrSessionMap(host);
        this.sessionManager.addOtrEngineListener(host);
    }

    /**
     * Broadcasts only when setOtrStatus reported a change, which avoids repeated notifications for
     * the same state.
     */
    private void notifyOtrState(boolean changed, String account) {

        if(changed) {
            BroadcastSender.sendOtrChanged(SecureChat.getInstance(), account);
        }
    }

    /**
     * Matches only encoded OTR protocol payloads, which onMessage uses to keep protocol traffic
     * away from the listener.
     */
    public static boolean isOtrMessage(String message) {
        return !TextUtils.isEmpty(message) && message.startsWith("?OTR:");
    }

    /**
     * The task is posted only when the map is empty beforehand, because a non-empty map means a
     * task is already scheduled. The containsKey check keeps the first start time, so scheduling
     * again never extends the 30 s window.
     */
    private void scheduleTimeoutCheck(String jid) {
        if(pendingCheckTimes.isEmpty()) {
            handler.postDelayed(checkTimeoutTask, 10000);
        }
        if(!pendingCheckTimes.containsKey(jid)) {
            pendingCheckTimes.put(jid,SystemClock.elapsedRealtime());
        }
    }

    /**
     * Returns true only when a decrypted, displayable body was handed to messageListener; protocol
     * traffic, dropped requests and resend checks return false. It shares this object's lock with
     * sendMessage, so receive and send transforms never interleave.
     */
    public synchronized boolean onMessage(Message2 message) throws Exception {

        boolean handled = false;
        Logger.debug("onMessage message: "+message.toString());
        Contact contact = contacts.getContactById(message.getFrom());
        if (contact == null) {
            Logger.debug("contact == null");
        } else {

            String sent = message.getBody();

            // A repeated plain-text session request is ignored while the contact is already at
            // status 0, since a handshake is pending and its timeout is already running.
            if (!(sent.contains("?OTRv23?Off-the-Record private conversation has been requested.") &&
                    contact.getOtrStatus()== 0)) {

                // Any OTR query or start marker resets the status to 0 and starts the 30 s
                // handshake timeout.
                if (sent.startsWith("?OTRv")) {
                    Logger.debug("START_SESSION_MESSAGE " + sent);

                    boolean changed = contact.setOtrStatus(0);
                    scheduleTimeoutCheck(contact.getJid());
                    notifyOtrState(changed, contact.getJid());
                }

                SessionID sessionID = contact.getSessionID();
                if (sessionID == null) {
                    // When no SessionID exists yet, one is created with the current room's Jid as
                    // the account side and the sender as the user side, then kept on the contact.
                    sessionID = new SessionID(contacts.getCurrentRoom().getJid(), message.getFrom(), "xmpp");
                    contact.setSessionID(sessionID);
                } else {
                    Logger.debug("sessionID " + sessionID.toString());
                }

                if (isEncrypted(contact)) {

                }


                Logger.debug("received message: " + sent);
                // This marker comes from sendAbortSmp on the other side. It is plain text and is
                // handled before the OTR transform ever sees it.
                if (sent.equals("!!!!!!!!CANCEL!!!!!!!OTR")) {
                    abortSmp2(sessionID);
                } else {
                    String decrypted = getSession(sessionID).transformReceiving(sent);
                    Logger.debug("decrypted Message received");


                    if (!TextUtils.isEmpty(decrypted)) {
                        // A decrypted resend check gets an empty-bodied reply tagged
                        // resend_allowed instead of being delivered to the listener.
                        if (message.getMessageId().equals("resend_check")) {
                            Logger.debug("got request answering ok");
                            Message2 xml = Message2.create("", message.getTo(), message.getFrom(), new Date());
                            xml.setMessageId("resend_allowed");
                            messageSender.handle(xml);
                        } else {
                            // The body is delivered only if it is not more OTR protocol text. It
                            // is also held back when it came through unchanged as plaintext while
                            // the current room requires encryption.
                            if (!"".equals(decrypted) && !isOtrMessage(decrypted) && !(sent.equals(decrypted) && contacts.getCurrentRoom().isEncryptionRequired())) {
                                message.setBody(decrypted);
                                messageListener.accept(message);
                                handled = true;
                            }
                        }
                    }
                }
            }
        }

        return handled;
    }

    /**
     * If the engine rejects initSmp, the method returns early and the status stays as it was;
     * otherwise it moves to 2.
     */
    public void startSmp(SessionID sessionID, String question, String secretAnswer) {
        Session session = getSession(sessionID);
        try {
            session.initSmp(question, secretAnswer);

        } catch (OtrException e) {
            Logger.error(e);
            return;
        }
        Contact contact = contacts.getContactById(sessionID.getUserID());
        if(contact!=null) {
            boolean changed = contact.setOtrStatus(2);
            notifyOtrState(changed, contact.getJid());
        }
    }

    /**
     * Looks the contact up by toJid and creates the SessionID with fromJid as the account when it
     * is missing. Status goes back to 0 and the handshake timeout starts only if refreshSession
     * succeeded.
     */
    public void refreshSession2(String fromJid, String toJid) {
        Contact contact = contacts.getContactById(toJid);
        if(contact!=null) {
            SessionID sessionID = contact.getSessionID();
            if (sessionID == null) {
                sessionID = new SessionID(fromJid, toJid, "xmpp");
                contact.setSessionID(sessionID);
            }
            try {
                getSession(sessionID).refreshSession();
                boolean changed = contact.setOtrStatus(0);
                scheduleTimeoutCheck(contact.getJid());
                notifyOtrState(changed, contact.getJid());
            } catch (OtrException e) {
                Logger.log("OTRProvider4j", "error refreshing session");
            }
        }
    }


    /**
     * Sets status -1 and the typing flag, except when a timeout has already set -2, which is kept.
     * With no SessionID yet, a session is created and started so there is one to end. The ended
     * session is then dropped from the session map.
     */
    public void endSessionWith(String fromJid, String toJid) {

        Contact contact = contacts.getContactById(toJid);
        if(contact!=null) {

            SessionID sessionID = contact.getSessionID();
            boolean changed = false;
            if (contact.getOtrStatus() != -2) {
                changed = contact.setOtrStatus(-1);
                contacts.setContactTyping(contact, true);
            }
            notifyOtrState(changed, toJid);
            if (sessionID == null) {
                sessionID = new SessionID(fromJid, toJid, "xmpp");
                contact.setSessionID(sessionID);
                try {
                    getSession(sessionID).startSession();
                } catch (OtrException e) {
                    e.printStackTrace();
                }
            }
            try {
                getSession(sessionID).endSession();
                removeSession(sessionID);
            } catch (OtrException e) {
                Logger.log("OTRProvider4j", "error ending session");
            }
        }
    }

    /**
     * Resets the contact to status 1 and clears its auth state even when the engine's abortSmp
     * throws.
     */
    public void abortSmp2(SessionID sessionID) {
        try {
            Session session = getSession(sessionID);
            session.abortSmp();
        } catch (OtrException e) {
            Logger.log("OTRProvider4j", "Abort SMP " + e.getMessage());
        }
        Contact contact = contacts.getContactById(sessionID.getUserID());
        if(contact!=null) {
            boolean changed = contact.setOtrStatus(1);
            contact.resetAuthState();
            notifyOtrState(changed, contact.getJid());
        }

    }

    /**
     * Clears the auth state and broadcasts in every case, whether respondSmp succeeded or not; the
     * status value itself is left unchanged.
     */
    public void respondSmp(SessionID sessionID, String question, String secretAnswer) {
        Session session = getSession(sessionID);
        try {
            session.respondSmp(question, secretAnswer);
        } catch (OtrException e) {
            Logger.error(e);
        }
        Contact contact = contacts.getContactById(sessionID.getUserID());
        if(contact!=null) {
            contact.resetAuthState();
            notifyOtrState(true, contact.getJid());
        }
    }

    /**
     * The cancel marker goes straight to messageSender and skips OTR encryption, so the peer's
     * onMessage can match it as plain text.
     */
    public void sendAbortSmp(SessionID sessionID) {
        try {
            Message2 msg = Message2.create("!!!!!!!!CANCEL!!!!!!!OTR", sessionID.getAccountID(), sessionID.getUserID(), new Date());
            messageSender.handle(msg);
        } catch (IOException e) {
            Logger.log("OTRProvider4j", "send Abort SMP "+e.getMessage());
        }

    }

    /**
     * Unlike sendAbortSmp, the empty body goes through sendMessage and therefore through the
     * session's transform.
     */
    public void sendCheckOtr(SessionID sessionID) {
        try {
            Message2 msg = Message2.create("", sessionID.getAccountID(), sessionID.getUserID(), new Date());
            sendMessage(msg);
        } catch (IOException e) {
            Logger.log("OTRProvider4j", "sendCheckOtr "+e.getMessage());
        }
    }

    /**
     * Removes the session from the map backing the session manager; a null ID or missing map is a
     * no-op.
     */
    public void removeSession(SessionID userAndContact) {

        if (sessionManager.getSessions() != null && userAndContact != null)
            sessionManager.getSessions().remove(userAndContact);
    }

    public Session getSession(SessionID userAndContact) {
        return sessionManager.getSession(userAndContact);
    }


    public void clearSessions() {
        if (sessionManager.getSessions() != null)
            sessionManager.getSessions().clear();
    }

    /**
     * True only when the contact's session is in the ENCRYPTED state; a null contact yields
     * FINISHED and so false.
     */
    @Override
    public boolean isEncrypted(Contact contact) {
        return getSessionStatus(contact) == SessionStatus.ENCRYPTED;
    }

    @Override
    public SessionStatus getSessionStatus(Contact contact) {
        // Creates and stores a SessionID for a contact that lacks one, using the current room JID
        // as the account, so the lookup below always has an ID.
        if(contact==null) {
            return SessionStatus.FINISHED;
        }
        SessionID sessionID = contact.getSessionID();
        if (sessionID == null) {
            Logger.debug("sessionID is null");
            sessionID = new SessionID(contacts.getCurrentRoom().getJid(), contact.getJid(), "xmpp");
            contact.setSessionID(sessionID);
        }
        return getSession(sessionID).getSessionStatus();
    }

    /**
     * Only the first element of the transform result is sent, which fits the adapter asking for no
     * fragmentation. An empty result sends nothing, and every failure is rethrown as an
     * IOException.
     */
    public synchronized void sendMessage(Message2 message) throws IOException {
        Contact contact = contacts.getContactById(message.getTo());
        SessionID sessionID = contact.getSessionID();
        if (sessionID == null) {
            Logger.debug("sessionID is null");
            sessionID = new SessionID(contacts.getCurrentRoom().getJid(), message.getTo(), "xmpp");
            contact.setSessionID(sessionID);
        }
        Logger.debug("session status: " + getSession(sessionID).getSessionStatus().name() + ", user: " + sessionID.getAccountID() + ", contact: " + sessionID.getUserID());

        try {
            String toOtr = message.getBody();
            Session session = getSession(sessionID);
            String sent = session.transformSending(toOtr, null)[0];
            if(!TextUtils.isEmpty(sent)) {
                // The copy carries the transformed body and keeps the message type of the
                // original.
                Message2 message2 = Message2.copy(message);
                message2.setBody(sent);
                message2.setType(message.getType());
                messageSender.handle(message2);

            } else {
                Logger.debug("not encrypted start new session");
            }
        } catch (OtrException e) {
            Logger.log("OTRProvider4j", "OtrException transformSending");
            throw new IOException(e);
        } catch (Exception e) {
            Logger.log("OTRProvider4j", "sendMessage "+e.getMessage());
            throw new IOException(e);
        }
    }


    /**
     * Serves as both the otr4j host, which provides keys and policy and injects outgoing protocol
     * messages, and the listener for session events. Most callbacks turn engine events into
     * contact status changes and broadcasts.
     */
    private class OtrEngineAdapter implements OtrEngineHost, OtrEngineListener {
        private OtrKeyManagerImpl keyManager = null;
        private OtrPolicy policy;

        /**
         * If the key manager cannot be created, keyManager stays null and the error is only
         * logged.
         */
        public OtrEngineAdapter(OtrPolicy policy) {
            this.policy = policy;
            try {
                keyManager = new OtrKeyManagerImpl(accountName);
            } catch (IOException e) {
                Logger.log("OTRProvider4j", "IO exception while creating key manager " + e.getMessage());
            }
        }

        @Override
        public void askForSecret(SessionID sessionid, InstanceTag receiver, String question) {
            Logger.debug("Ask for secret from: " + sessionid + ", question: " + question);
            contacts.resetSession(sessionid, question);
        }

        @Override
        public void finishedSessionMessage(SessionID sessionid, String arg1) throws OtrException {
        }

        @Override
        public String getFallbackMessage(SessionID sessionid) {
            return "Off-the-Record private conversation has been requested. However, you do not have a plugin to support that.";
        }

        @Override
        public FragmenterInstructions getFragmenterInstructions(SessionID sessionid) {
            return null; //no fragmentation
        }

        @Override
        public byte[] getLocalFingerprintRaw(SessionID sessionid) {
            // Stays null when the key pair cannot be obtained; the error is logged and not thrown.
            byte[] results = null;
            try {
                results = new OtrCryptoEngineImpl().getFingerprintRaw(getLocalKeyPair(sessionid).getPublic());
            } catch (OtrException e) {
                Logger.error(e);
            }
            return results;
        }

        @Override
        public KeyPair getLocalKeyPair(SessionID sessionID) throws OtrException {
            KeyPair keyPair = null;
            try {
                // A failed load, caught here as a null-pointer exception, is treated like a
                // missing key: a pair is generated for the session and loaded again.
                keyPair = keyManager.loadLocalKeyPair(sessionID);
            } catch (NullPointerException ignored) {
                Logger.log("OTRProvider4j", "error loading local keyPair");
            }
            if (keyPair == null) {
                keyManager.generateLocalKeyPair(sessionID);
                keyPair = keyManager.loadLocalKeyPair(sessionID);
            }
            return keyPair;
        }

        @Override
        public String getReplyForUnreadableMessage(SessionID sessionID) {
            return "You sent me an unreadable encrypted message.";
        }

        @Override
        public OtrPolicy getSessionPolicy(SessionID sessionID) {
            return policy;
        }


        @Override
        public void injectMessage(SessionID sessionID, String msg) {

            // Empty protocol output is skipped rather than sent as an empty message.
            if(TextUtils.isEmpty(msg)) {
                Logger.debug("injectMessage: message is empty or null not going to inject");
            } else {
                // For user IDs with this suffix, the combined version tag in the message is
                // rewritten to the v2-only tag.
                if (sessionID.getUserID().endsWith("bb.messenger.example")) {
                    msg = msg.replace("?OTRv23?", "?OTRv2?");
                }
                Logger.debug("IM injects message: " + msg);


                // Injected protocol messages go straight to messageSender, outside sendMessage and
                // its lock, which keeps engine callbacks fired during a transform from waiting on
                // that lock.
                Message2 msg2 = Message2.create(msg, sessionID.getAccountID(), sessionID.getUserID(), new Date());
                try {
                    messageSender.handle(msg2);
                } catch (IOException e) {
                    Logger.log("OTRProvider4j", " Failed to send message");

                }
            }
        }

        @Override
        public void messageFromAnotherInstanceReceived(SessionID sessionID) {
            Logger.debug("Message from another instance received");
            Contact contact = contacts.getContactById(sessionID.getUserID());
            if(contact!=null) {
                endSessionWith(sessionID.getAccountID(), sessionID.getUserID());
                if (contact.getOtrStatus() != 0) {
                    refreshSession2(sessionID.getAccountID(), sessionID.getUserID());
                }
            }
        }

        @Override
        public void multipleInstancesDetected(SessionID sessionID) {
            Logger.debug("Multiple intances detected");
            endSessionWith(sessionID.getAccountID(), sessionID.getUserID());
        }

        public void newExtraSymetricKey(SessionID sessionID) {

        }

        @Override
        public void outgoingSessionChanged(SessionID sessionID) {

        }

        @Override
        public void requireEncryptedMessage(SessionID sessionID,
                                            String cleartextMessage) throws OtrException {
            Logger.debug("requeure ecnrypted message : " + cleartextMessage);
            refreshSession2(sessionID.getAccountID(), sessionID.getUserID());
        }

        @Override
        public void sessionStatusChanged(SessionID sessionID) {
            boolean changed = false;
            Contact contact = contacts.getContactById(sessionID.getUserID());
            if (contact != null) {
                Logger.debug("session_status_changed " + sessionID.getUserID() + " status: " + getSession(sessionID).getSessionStatus().name() + " contact: " + contact.getJid() + " status :" + contact.getOtrStatus());
                if(isEncrypted(contacts.getContactById(sessionID.getUserID()))) {
                    contacts.requestRoomInfo(sessionID.getUserID());

                    String question = contact.getLastOutgoingAuthRequest();
                    String secret = contact.getLastAuthResponse();

                    if (contact.getOtrStatus() == 2 && !TextUtils.isEmpty(question) && !TextUtils.isEmpty(secret)) {
                        startSmp(sessionID, question, secret);
                    } else if (contact.getOtrStatus() <= 1) {
                        changed = contact.setOtrStatus(1);
                        Logger.debug("session_status_changed contact.setOtrStatus(ContactItem.OTR_AEK_OK)");
                    }
                }
                notifyOtrState(changed, contact.getJid());
            }
        }

        @Override
        public void showError(SessionID sessionID, String err) {
            Logger.debug("IM shows error to user: " + err);
        }

        @Override
        public void smpAborted(SessionID sessionID) throws OtrException {
            Contact contact = contacts.getContactById(sessionID.getUserID());
            if(contact!=null) {
                boolean changed = contact.setOtrStatus(1);
                contact.resetAuthState();
                notifyOtrState(changed, contact.getJid());
                SecureChat.getInstance().showMessage(R.string.SMP_CANCELED);
                Logger.debug("smp was aborted");
            }
        }

        @Override
        public void smpError(SessionID sessionID, int question, boolean cheated) throws OtrException {
            getSession(sessionID).abortSmp();
            Logger.debug("smp error cheated: " + cheated);
        }

        @Override
        public void unencryptedMessageReceived(SessionID sessionID, String msg) throws OtrException {
            Logger.debug("unencrypted message received. need to start AEK  message=\"" + msg + "\"");

            removeSession(sessionID);
            refreshSession2(sessionID.getAccountID(), sessionID.getUserID());
        }

        @Override
        public void unreadableMessageReceived(SessionID sessionID) throws OtrException {
            Logger.debug("can't decrypt exchange keys againe");
            removeSession(sessionID);
            refreshSession2(sessionID.getAccountID(), sessionID.getUserID());

        }

        @Override
        public void unverify(SessionID sessionID, String question) {
            Logger.debug("Session was not verified: " + sessionID);
            Contact contact = contacts.getContactById(sessionID.getUserID());
            if(contact != null) {
                boolean changed = contact.setOtrStatus(1);
                notifyOtrState(changed, contact.getJid());
                SecureChat.getInstance().showMessage(R.string.SMP_INCORRECT_ANSWER);
            }
        }

        @Override
        public void verify(SessionID sessionID, String question, boolean verify) {
            Logger.debug("Session was verified: " + sessionID);
            if (!verify)
                Logger.debug("Your answer for the question was verified.You should ask your opponent too or check shared secret.");

            Contact contact = contacts.getContactById(sessionID.getUserID());

            boolean changed = contact.setOtrStatus(3);
            notifyOtrState(changed, contact.getJid());

        }
    }


}
