/*
 * Receives OMEMO-decrypted messages from Smack and passes them on. onOmemoMessageReceived rebuilds
 * a Message2 from the original stanza, sets the decrypted text as its body and calls
 * deliverMessage. deliverMessage flags the message and hands it to the optional callback and
 * message store. Key transport messages are only logged.
 */
package com.ixderia.securechat.listener;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.connection.ChatSessionHandler;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.session.UserAccount;

import biz.calnovan.Logger;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.omemo.internal.CipherAndAuthTag;
import org.jivesoftware.smackx.omemo.internal.OmemoMessageInformation;
import org.jivesoftware.smackx.omemo.listener.OmemoMessageListener;

public class OmemoMessageHandler implements OmemoMessageListener {

    private final ChatSessionHandler messageStore;
    private final Message2.MessageFilter messageCallback;

    public OmemoMessageHandler(Message2.MessageFilter callback, ChatSessionHandler messageStore) {
        this.messageStore = messageStore;
        this.messageCallback = callback;
    }

    @Override
    public void onOmemoKeyTransportReceived(CipherAndAuthTag cipherAndAuthTag, Message original, Message rewritten, OmemoMessageInformation omemoInformation) {
        Logger.d("onOmemoKeyTransportReceived");
    }

    @Override
    public void onOmemoMessageReceived(String decryptedMessage, Message original, Message rewritten, OmemoMessageInformation omemoInformation) {
        Message2 message = ChatUtils.fromStanza(original);
        message.setBody(decryptedMessage);
        deliverMessage(message);
    }

    /**
     * Every message is marked delivered first. If the account is suspended nothing else happens,
     * so neither the callback nor the store sees it.
     */
    private void deliverMessage(Message2 message) {
        String stanzaId = message.getMessageId();
        String from = message.getFrom();

        message.setDelivered(true);

        UserAccount account = SecureChat.getModel().getAccount();
        if (!account.isSuspended()) {
            if (ChatUtils.isOutgoing(account, message)) {
                // Messages that ChatUtils.isOutgoing reports as outgoing get their fyeo trigger
                // started with the current time in milliseconds.
                message.startFyeoTrigger(System.currentTimeMillis());
            }
            message.setPendingSync(false);
            if (messageCallback != null) {
                messageCallback.accept(message);
            }
            try {
                // The store call needs a non-blank stanza id and runs after the callback. Any
                // exception it throws is logged and does not undo the callback.
                if (JidUtils.isNotBlank(stanzaId) && messageStore != null) {
                    messageStore.setRoomPassword(stanzaId, from);
                }
            } catch (Exception exc) {
                Logger.e(exc);
            }
        }
    }
}
