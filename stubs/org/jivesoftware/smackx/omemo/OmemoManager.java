/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 * A plain stand-in with the members the app calls: no Signal sessions and no cipher. "encrypt" wraps the text,
 * base64-coded, in an <encrypted/> element of the stand-in's own namespace (with the sender's address and device
 * id), and a stanza listener hands such messages to the registered OMEMO listeners as if decrypted. Devices are
 * learnt from received messages; trust decisions are kept in memory and checked on encrypt.
 */
package org.jivesoftware.smackx.omemo;

import android.util.Base64;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.omemo.exceptions.CannotEstablishOmemoSessionException;
import org.jivesoftware.smackx.omemo.exceptions.CorruptedOmemoKeyException;
import org.jivesoftware.smackx.omemo.exceptions.CryptoFailedException;
import org.jivesoftware.smackx.omemo.exceptions.UndecidedOmemoIdentityException;
import org.jivesoftware.smackx.omemo.internal.OmemoDevice;
import org.jivesoftware.smackx.omemo.internal.OmemoMessageInformation;
import org.jivesoftware.smackx.omemo.listener.OmemoMessageListener;
import org.jivesoftware.smackx.omemo.listener.OmemoMucMessageListener;
import org.jivesoftware.smackx.omemo.signal.SignalOmemoService;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class OmemoManager {

    static final String ELEMENT = "encrypted";
    static final String NAMESPACE = "urn:xmpp:omemo-plain-standin:0";

    private static final Map<XMPPConnection, OmemoManager> INSTANCES = new WeakHashMap<>();

    static {
        ProviderManager.addExtensionProvider(ELEMENT, NAMESPACE, new PlainElementProvider());
    }

    private final XMPPConnection connection;
    private final Map<BareJid, Map<OmemoDevice, OmemoFingerprint>> devices = new ConcurrentHashMap<>();
    private final Map<OmemoDevice, OmemoFingerprint> trusted = new ConcurrentHashMap<>();
    private final Set<OmemoMessageListener> messageListeners = new CopyOnWriteArraySet<>();
    private final Set<OmemoMucMessageListener> mucMessageListeners = new CopyOnWriteArraySet<>();
    private OmemoDevice ownDevice;

    private final StanzaListener incoming = new StanzaListener() {
        @Override
        public void processStanza(Stanza stanza) {
            onIncoming((Message) stanza);
        }
    };

    private OmemoManager(XMPPConnection connection) {
        this.connection = connection;
    }

    public static synchronized OmemoManager getInstanceFor(XMPPConnection connection) {
        OmemoManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new OmemoManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /**
     * Unlike Smack, which publishes this device's bundle and device list, this only loads or
     * creates the device id (throwing IllegalStateException unless SignalOmemoService.setup() ran)
     * and listens for elements of NAMESPACE; removing the listener first keeps a repeated call
     * from registering it twice.
     */
    public synchronized void initialize() throws InterruptedException, XMPPException, SmackException,
            CorruptedOmemoKeyException {
        if (!connection.isAuthenticated()) {
            throw new SmackException.NotLoggedInException();
        }
        BareJid own = connection.getUser().asBareJid();
        int deviceId = SignalOmemoService.getInstance().getOmemoStoreBackend().loadOrCreateDeviceId(own);
        ownDevice = new OmemoDevice(own, deviceId);
        connection.removeAsyncStanzaListener(incoming);
        connection.addAsyncStanzaListener(incoming, new StanzaExtensionFilter(ELEMENT, NAMESPACE));
    }

    public BareJid getOwnJid() {
        return connection.getUser().asBareJid();
    }

    /** The plain stand-in publishes no device lists: it keeps the devices it has seen in messages. */
    public void requestDeviceListUpdateFor(BareJid contact) throws InterruptedException,
            SmackException.NotConnectedException, SmackException.NoResponseException {
        if (!connection.isConnected()) {
            throw new SmackException.NotConnectedException();
        }
        knownDevices(contact);
    }

    public Map<OmemoDevice, OmemoFingerprint> getActiveFingerprints(BareJid contact) {
        return new HashMap<>(knownDevices(contact));
    }

    public void trustOmemoIdentity(OmemoDevice device, OmemoFingerprint fingerprint) {
        trusted.put(device, fingerprint);
    }

    public Message encrypt(ArrayList<BareJid> recipients, String text) throws CryptoFailedException,
            UndecidedOmemoIdentityException, NoSuchAlgorithmException, CannotEstablishOmemoSessionException,
            InterruptedException, SmackException.NotConnectedException, SmackException.NoResponseException {
        if (ownDevice == null) {
            throw new CannotEstablishOmemoSessionException("OmemoManager is not initialized");
        }
        // Smack also encrypts for this account's other devices and gathers every undecided device
        // into one exception; here recipients equal to the own address are skipped, and the first
        // known device without an equal trusted fingerprint throws, since there is no distrust
        // decision to skip a device.
        for (BareJid recipient : recipients) {
            if (recipient.equals(ownDevice.getJid())) {
                continue;
            }
            for (Map.Entry<OmemoDevice, OmemoFingerprint> device : knownDevices(recipient).entrySet()) {
                if (!device.getValue().equals(trusted.get(device.getKey()))) {
                    throw new UndecidedOmemoIdentityException(device.getKey());
                }
            }
        }
        Message message = new Message();
        message.addExtension(new PlainElement(ownDevice.getJid().toString(), ownDevice.getDeviceId(),
                Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        if (OmemoConfiguration.getAddOmemoHintBody()) {
            message.setBody("I sent you an OMEMO encrypted message but your client doesn't seem to support that.");
        }
        return message;
    }

    public void addOmemoMessageListener(OmemoMessageListener listener) {
        messageListeners.add(listener);
    }

    public void addOmemoMucMessageListener(OmemoMucMessageListener listener) {
        mucMessageListeners.add(listener);
    }

    private Map<OmemoDevice, OmemoFingerprint> knownDevices(BareJid jid) {
        Map<OmemoDevice, OmemoFingerprint> map = devices.get(jid);
        if (map == null) {
            devices.putIfAbsent(jid, new ConcurrentHashMap<OmemoDevice, OmemoFingerprint>());
            map = devices.get(jid);
        }
        return map;
    }

    /**
     * Smack derives a fingerprint from the device's identity key; here it is the SHA-256 hex of
     * the device's "jid:deviceId" text, so both ends compute the same value for a given device.
     */
    private static OmemoFingerprint fingerprintOf(OmemoDevice device) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new OmemoFingerprint(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nothing is decrypted: the payload is only base64-decoded, the sender is taken from the
     * element's own jid attribute, and a message whose jid does not parse is dropped without
     * notice.
     */
    private void onIncoming(Message message) {
        PlainElement element = message.getExtension(ELEMENT, NAMESPACE);
        BareJid sender;
        try {
            sender = JidCreate.bareFrom(element.jid);
        } catch (XmppStringprepException e) {
            return;
        }
        OmemoDevice device = new OmemoDevice(sender, element.sid);
        knownDevices(sender).put(device, fingerprintOf(device));
        String body = new String(Base64.decode(element.payload, Base64.NO_WRAP), StandardCharsets.UTF_8);
        OmemoMessageInformation information = new OmemoMessageInformation(device);
        if (message.getType() == Message.Type.groupchat) {
            EntityBareJid room = message.getFrom().asEntityBareJidIfPossible();
            if (room == null) {
                return;
            }
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room);
            for (OmemoMucMessageListener listener : mucMessageListeners) {
                listener.onOmemoMucMessageReceived(muc, sender, body, message, message, information);
            }
        } else {
            for (OmemoMessageListener listener : messageListeners) {
                listener.onOmemoMessageReceived(body, message, message, information);
            }
        }
    }

    static final class PlainElement implements ExtensionElement {
        final String jid;
        final int sid;
        final String payload;

        PlainElement(String jid, int sid, String payload) {
            this.jid = jid;
            this.sid = sid;
            this.payload = payload;
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder(this);
            xml.attribute("jid", jid).attribute("sid", sid).rightAngleBracket();
            xml.escape(payload);
            xml.closeElement(this);
            return xml;
        }
    }

    static final class PlainElementProvider extends ExtensionElementProvider<PlainElement> {
        @Override
        public PlainElement parse(XmlPullParser parser, int initialDepth) throws Exception {
            String jid = parser.getAttributeValue("", "jid");
            int sid = Integer.parseInt(parser.getAttributeValue("", "sid"));
            String payload = parser.nextText();
            return new PlainElement(jid, sid, payload);
        }
    }
}
