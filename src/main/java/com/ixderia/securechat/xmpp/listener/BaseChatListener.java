package com.ixderia.securechat.xmpp.listener;

import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.bridge.packet.KeyUpdateStanza;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.seen.SeenExtension;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;

import biz.calnovan.Logger;

/**
 * Sorts the messages of a 1:1 chat into the cases the model handles, by the markers the app's own stanzas carry
 * (xml.XmlStanzas): a request to remove a message (id "remove_message", the body names the message: onMessage),
 * a cancelled file (id "cancel_file", the body names the message: onFileRefused), a "seen" marker (onExtension
 * with the peer's address), a key update (onKeyUpdate), a message without body (onMessageMissingBody), a message
 * already stored (acceptMessage answers true: nothing more to do) and a new message (onFileMessage).
 * Error replies are only logged.
 */
public abstract class BaseChatListener implements ChatMessageListener {

    static final String REMOVE_MESSAGE_ID = "remove_message";
    static final String CANCEL_FILE_ID = "cancel_file";

    @Override
    public void processMessage(Chat chat, Message message) {
        String id = message.getStanzaId();
        String jid = chat.getParticipant().asBareJid().toString();
        try {
            if (message.getType() == Message.Type.error) {
                Logger.log("BaseChatListener", "error reply to " + id);
                return;
            }
            SeenExtension seen = message.getExtension("seen", "status:seen");
            if (seen != null) {
                onExtension(jid, seen);
                return;
            }
            ExtensionElement key = message.getExtension(KeyUpdateStanza.ELEMENT, KeyUpdateStanza.NAMESPACE);
            if (key instanceof StandardExtensionElement) {
                StandardExtensionElement keyElement = (StandardExtensionElement) key;
                onKeyUpdate(keyElement.getAttributeValue("from"), keyElement.getAttributeValue("display"));
                return;
            }
            String body = message.getBody();
            if (body == null || body.isEmpty()) {
                onMessageMissingBody(jid, message);
                return;
            }
            if (REMOVE_MESSAGE_ID.equals(id)) {
                onMessage(body, jid);
                return;
            }
            if (CANCEL_FILE_ID.equals(id)) {
                onFileRefused(body);
                return;
            }
            if (!acceptMessage(id, jid)) {
                // The contact is known by its bare address; the stanza comes from a full one.
                Message2 incoming = ChatUtils.fromStanza(message);
                incoming.setFrom(jid);
                if (id != null && id.startsWith("v_card")) {   // a contact card (ChatUtils.createVCardMessage)
                    incoming.setMessageType(com.ixderia.securechat.message.MessageType.CONTACT);
                }
                onFileMessage(incoming);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** The peer asks to remove the message with this id. */
    public abstract void onMessage(String id, String params);

    /** True when the message with this id is already stored (it is then only acknowledged again). */
    protected abstract boolean acceptMessage(String id, String jid);

    protected abstract void onMessageMissingBody(String jid, Object message);

    /** The peer (jid) has seen the messages sent to it. */
    protected abstract void onExtension(String jid, ExtensionElement extensionElement);

    /** The file of the message with this id was cancelled by the peer. */
    protected abstract void onFileRefused(String id) throws SmackException.NotConnectedException, InterruptedException;

    /** A new chat message. */
    protected abstract void onFileMessage(Message2 message);

    public abstract void onKeyUpdate(String id, String params);
}
