/*
 * Sets up OMEMO encryption on an XMPP connection and encrypts group-chat messages for room
 * occupants. The public entry point initOmemo runs three private steps in a fixed order. First it
 * registers the Signal-based service. Then it points the file-based key store at the app's
 * properties file. Finally it initializes the per-connection manager. Every later call
 * (encrypting, trusting, adding listeners) goes through the omemoManager field, which stays null
 * if initialization failed before it was assigned.
 */
package com.ixderia.securechat.omemo;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.AppFiles;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

import biz.calnovan.Logger;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.omemo.OmemoConfiguration;
import org.jivesoftware.smackx.omemo.OmemoFingerprint;
import org.jivesoftware.smackx.omemo.OmemoManager;
import org.jivesoftware.smackx.omemo.exceptions.CannotEstablishOmemoSessionException;
import org.jivesoftware.smackx.omemo.exceptions.CorruptedOmemoKeyException;
import org.jivesoftware.smackx.omemo.exceptions.CryptoFailedException;
import org.jivesoftware.smackx.omemo.exceptions.UndecidedOmemoIdentityException;
import org.jivesoftware.smackx.omemo.internal.OmemoDevice;
import org.jivesoftware.smackx.omemo.listener.OmemoMessageListener;
import org.jivesoftware.smackx.omemo.listener.OmemoMucMessageListener;
import org.jivesoftware.smackx.omemo.signal.SignalFileBasedOmemoStore;
import org.jivesoftware.smackx.omemo.signal.SignalOmemoService;

public class OmemoHelper {

    /**
     * Built by initStorage only after the default store path has been configured, so the store
     * picks up that path.
     */
    private SignalFileBasedOmemoStore omemoStore;
    private OmemoManager omemoManager;
    /**
     * Last step of initOmemo; it needs setup and initStorage to have run first. It binds the
     * manager to this connection and initializes it, then turns on message carbons. Any failure
     * propagates to initOmemo.
     */
    private void initManager(AbstractXMPPConnection conn) throws InterruptedException, XMPPException,
            SmackException, CorruptedOmemoKeyException {
        Logger.debug("initManager");
        omemoManager = OmemoManager.getInstanceFor(conn);
        omemoManager.initialize();
        CarbonManager.getInstanceFor(conn).enableCarbons();
    }


    /**
     * Sets the global default path for file-based OMEMO stores to the app's file before
     * constructing the store. Reversing the two lines would build the store without that path
     * applied.
     */
    private void initStorage() {
        Logger.debug("initStorage");
        OmemoConfiguration.setFileBasedOmemoStoreDefaultPath(AppFiles.getOmemoPropertiesFile(SecureChat.getInstance()));
        omemoStore = new SignalFileBasedOmemoStore();

    }



    /**
     * The license must be acknowledged before setup. The registration check keeps a second
     * initOmemo call from setting the service up again. Turning off the hint body means encrypted
     * messages carry no plain-text fallback body.
     */
    private void setup() throws Exception {
        Logger.debug("setup");
        SignalOmemoService.acknowledgeLicense();
        if(!SignalOmemoService.isServiceRegistered()) {
            SignalOmemoService.setup();
        }
        OmemoConfiguration.setAddOmemoHintBody(false);
    }

    /**
     * Collects the bare JID of every occupant whose real JID the room reveals, skipping those it
     * hides. For each one other than our own JID, it refreshes that user's device list and trusts
     * their active fingerprints before encrypting. Our own JID stays in the recipient list, so our
     * other devices can also read the message.
     */
    public Message encryptMucMessage(MultiUserChat chat, String text) throws InterruptedException, SmackException.NotConnectedException, NoSuchAlgorithmException, CannotEstablishOmemoSessionException, CryptoFailedException, SmackException.NoResponseException, UndecidedOmemoIdentityException, XmppStringprepException {
        Logger.debug("encryptMucMessage");
        ArrayList<BareJid> omemoRoomJids = new ArrayList<>();
        for (EntityFullJid jidFull : chat.getOccupants()) {
            if (chat.getOccupant(jidFull).getJid() == null) {
                continue;
            }
            BareJid roomJid = chat.getOccupant(jidFull).getJid().asBareJid();
            omemoRoomJids.add(roomJid);
            if(!omemoManager.getOwnJid().equals(roomJid)) {
                omemoManager.requestDeviceListUpdateFor(roomJid);
                trustFingerprints(roomJid);
            }
        }
        Message message = omemoManager.encrypt(omemoRoomJids, (text));
        return message;
    }

    /**
     * Marks every currently active device fingerprint of the user as trusted, with no check per
     * device. The trust is written through the manager, which encryptMucMessage relies on before
     * it calls encrypt.
     */
    public void trustFingerprints(BareJid userJid) throws XmppStringprepException {
        Logger.debug("trust "+userJid.toString());
        Map<OmemoDevice, OmemoFingerprint> fs = omemoManager.getActiveFingerprints(userJid);
        for (Map.Entry<OmemoDevice,OmemoFingerprint> entry : fs.entrySet()) {
            omemoManager.trustOmemoIdentity(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Silently drops the listener when initOmemo failed or has not yet run, because the manager is
     * still null then.
     */
    public void addMessageListener(OmemoMessageListener listener) {
        Logger.debug("addMessageListener");
        if(omemoManager != null) {
            omemoManager.addOmemoMessageListener(listener);
        }
    }
    /**
     * Same null guard as addMessageListener, for group-chat messages.
     */
    public void addMucMessageListener(OmemoMucMessageListener listener) {
        Logger.debug("addMucMessageListener");
        if(omemoManager != null) {
            omemoManager.addOmemoMucMessageListener(listener);
        }
    }

    /**
     * Any exception from the three steps is only logged. A failure part-way leaves the helper
     * partly set up, and the listener methods then quietly do nothing.
     */
    public void initOmemo(AbstractXMPPConnection conn) {
        try {
            setup();
            initStorage();
            initManager(conn);
        }catch (Exception e) {
            Logger.error(e);
        }
    }
}
