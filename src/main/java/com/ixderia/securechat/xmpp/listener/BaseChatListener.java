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
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

import biz.calnovan.Logger;

/**
 * Sorts the messages of a 1:1 chat into the cases the model handles: a delivery receipt (onMessage with the id
 * of the delivered message), a "seen" marker (onExtension with the id of the message seen), a key update
 * (onKeyUpdate), an error reply to a sent message (onFileRefused), a message without body (onMessageMissingBody),
 * a message already stored (acceptMessage answers true: nothing more to do) and a new message (onFileMessage).
 */
public abstract class BaseChatListener implements ChatMessageListener {

    @Override
    public void processMessage(Chat chat, Message message) {
        String id = message.getStanzaId();
        String jid = chat.getParticipant().asBareJid().toString();
        try {
            DeliveryReceipt receipt = DeliveryReceipt.from(message);
            if (receipt != null) {
                onMessage(receipt.getId(), jid);
                return;
            }
            SeenExtension seen = message.getExtension("seen", "status:seen");
            if (seen != null) {
                onExtension(seen.getMessageId() != null ? seen.getMessageId() : id, seen);
                return;
            }
            ExtensionElement key = message.getExtension(KeyUpdateStanza.ELEMENT, KeyUpdateStanza.NAMESPACE);
            if (key instanceof StandardExtensionElement) {
                StandardExtensionElement keyElement = (StandardExtensionElement) key;
                onKeyUpdate(keyElement.getAttributeValue("from"), keyElement.getAttributeValue("display"));
                return;
            }
            if (message.getType() == Message.Type.error) {
                onFileRefused(id);
                return;
            }
            if (message.getBody() == null) {
                onMessageMissingBody(jid, message);
                return;
            }
            if (!acceptMessage(id, jid)) {
                onFileMessage(ChatUtils.fromStanza(message));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** A delivery receipt arrived for the message with this id. */
    public abstract void onMessage(String id, String params);

    /** True when the message with this id is already stored (it is then only acknowledged again). */
    protected abstract boolean acceptMessage(String id, String jid);

    protected abstract void onMessageMissingBody(String jid, Object message);

    protected abstract void onExtension(String id, ExtensionElement extensionElement);

    protected abstract void onFileRefused(String id) throws SmackException.NotConnectedException, InterruptedException;

    protected abstract void onFileMessage(Message2 message);

    public abstract void onKeyUpdate(String id, String params);
}
