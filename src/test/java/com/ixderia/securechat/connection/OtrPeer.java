/*
 * Acts as the remote side of an OTR chat in tests by wrapping a logged-in Smack connection in an
 * otr4j session and serving as that session's engine host. Each incoming normal or chat message is
 * recorded raw in stanzas. If it has a body, it also goes through transformReceiving, and any
 * non-empty plaintext is appended to plain. Outgoing text goes out through send, while otr4j
 * pushes its own protocol messages through injectMessage. SMP callbacks set smpQuestion and
 * verified, which test threads poll, so those two fields are volatile and both lists are
 * copy-on-write.
 */
package com.ixderia.securechat.connection;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.otr4j.OtrEngineHost;
import net.java.otr4j.OtrPolicy;
import net.java.otr4j.OtrPolicyImpl;
import net.java.otr4j.OtrSessionManagerImpl;
import net.java.otr4j.session.FragmenterInstructions;
import net.java.otr4j.session.InstanceTag;
import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;

/** The other account's OTR side in the tests: otr4j over a plain Smack client. */
public class OtrPeer implements OtrEngineHost {
    final XMPPTCPConnection connection;
    final SessionID id;
    public final Session session;
    public final List<String> plain = new CopyOnWriteArrayList<>();
    final List<Message> stanzas = new CopyOnWriteArrayList<>();
    public volatile String smpQuestion;
    public volatile boolean verified;
    private final KeyPair keys;

    public OtrPeer(XMPPTCPConnection connection, String own, String peer) throws Exception {
        this.connection = connection;
        this.id = new SessionID(own, peer, "xmpp");
        // The key pair is made before the session manager is built, so getLocalKeyPair and
        // getLocalFingerprintRaw have keys from the first callback on.
        this.keys = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        // The manager gets this object as its host and is used only to obtain the session for id;
        // no reference to it is kept.
        this.session = new OtrSessionManagerImpl(this).getSession(id);
        // The filter below admits only Message stanzas of type normal or chat, which is what lets
        // the cast on the next line succeed.
        connection.addSyncStanzaListener(stanza -> { // in order, as OTR needs
            Message message = (Message) stanza;
            stanzas.add(message);
            // Stanzas without a body are still recorded above but are not passed to otr4j.
            if (message.getBody() != null) {
                try {
                    String text = session.transformReceiving(message.getBody());
                    // Null or empty results are left out, so plain holds only text that decrypted
                    // or passed through with content.
                    if (text != null && !text.isEmpty()) {
                        plain.add(text);
                    }
                } catch (Exception e) {
                    // Checked failures are rethrown unchecked because the listener lambda cannot
                    // declare them.
                    throw new RuntimeException(e);
                }
            }
        }, MessageTypeFilter.NORMAL_OR_CHAT);
    }

    void send(Message message, String text) throws Exception {
        // Only the first element of the array from transformSending becomes the body; the type is
        // then forced to chat whatever the caller set.
        message.setBody(session.transformSending(text)[0]);
        message.setType(Message.Type.chat);
        connection.sendStanza(message);
    }

    @Override
    public void injectMessage(SessionID sessionID, String msg) {
        try {
            // otr4j calls this to send its own protocol traffic, which goes as a chat message to
            // the session's user ID, parsed by JidCreate.from.
            Message message = new Message(JidCreate.from(sessionID.getUserID()), msg);
            message.setType(Message.Type.chat);
            connection.sendStanza(message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public OtrPolicy getSessionPolicy(SessionID sessionID) {
        // Protocol versions 2 and 3 are accepted, and an OTR error message may trigger key
        // exchange; no whitespace-tag or require-encryption flag is set.
        return new OtrPolicyImpl(OtrPolicy.ALLOW_V2 | OtrPolicy.ALLOW_V3 | OtrPolicy.ERROR_START_AKE);
    }

    @Override
    public FragmenterInstructions getFragmenterInstructions(SessionID sessionID) {
        return null;
    }

    @Override
    public KeyPair getLocalKeyPair(SessionID sessionID) {
        return keys;
    }

    @Override
    public byte[] getLocalFingerprintRaw(SessionID sessionID) {
        try {
            // The fingerprint is computed from the same public key that getLocalKeyPair returns.
            return new net.java.otr4j.crypto.OtrCryptoEngineImpl().getFingerprintRaw(keys.getPublic());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void askForSecret(SessionID sessionID, InstanceTag receiverTag, String question) {
        // Stores the question of an SMP request from the other side; ChatOtrTest waits for this
        // field to become non-null.
        smpQuestion = question;
    }

    @Override public void unreadableMessageReceived(SessionID sessionID) { }
    @Override public void unencryptedMessageReceived(SessionID sessionID, String msg) { }
    @Override public void showError(SessionID sessionID, String error) { }
    @Override public void smpError(SessionID sessionID, int tlvType, boolean cheated) { }
    @Override public void smpAborted(SessionID sessionID) { }
    @Override public void finishedSessionMessage(SessionID sessionID, String msgText) { }
    @Override public void requireEncryptedMessage(SessionID sessionID, String msgText) { }
    /**
     * Sets verified on any verify callback, whatever approved holds; the surrounding callbacks do
     * nothing or return fixed strings.
     */
    @Override public void verify(SessionID sessionID, String fingerprint, boolean approved) { verified = true; }
    @Override public void unverify(SessionID sessionID, String fingerprint) { }
    @Override public String getReplyForUnreadableMessage(SessionID sessionID) { return "unreadable"; }
    @Override public String getFallbackMessage(SessionID sessionID) { return "OTR"; }
    @Override public void messageFromAnotherInstanceReceived(SessionID sessionID) { }
    @Override public void multipleInstancesDetected(SessionID sessionID) { }
}
