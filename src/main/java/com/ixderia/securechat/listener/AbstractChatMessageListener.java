/*
 * Routes each incoming chat message either to a control handler or to normal delivery.
 * processMessage converts the stanza to a Message2. If the type is set and is not chat, it tries,
 * in order, pubsub events, seen receipts, empty bodies, the fixed command ids and the subclass
 * hook. Anything left, and every chat or untyped stanza, reaches onMessage.
 */
package com.ixderia.securechat.listener;

import android.text.TextUtils;

import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;

import biz.calnovan.Logger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

public abstract class AbstractChatMessageListener implements ChatMessageListener {

    /**
     * Returns true when the subclass consumed the stanza. False lets it continue to onMessage.
     */
    protected abstract boolean handleControlMessage(String receiptId, String from);

    protected abstract void onCancelFile(String id) throws SmackException.NotConnectedException, InterruptedException;

    protected abstract void onSeenStatus(String from, ExtensionElement seen);

    protected abstract void onEmptyBody(String from, String id);

    protected abstract void onConfirmRemove(String id, Object iq);

    protected abstract void onRemoveMessage(String id, String from);

    protected abstract void onMessage(Message2 originalMessage);


    @Override
    public void processMessage(Chat chat, Message stanza) {
        ExtensionElement seen = stanza.getExtension("status:seen");
        Message2 message = ChatUtils.fromStanza(stanza);
        String id = stanza.getStanzaId();
        String body = message.getBody();
        String from = message.getFrom();
        Message.Type type = stanza.getType();
        // non-chat stanzas carry control commands, identified by their stanza id
        if (type != null && type != Message.Type.chat) {
            if (stanza.getExtension("event", "http://jabber.org/protocol/pubsub#event") != null) {
                return;
            }
            // This is checked before the body test, so a seen stanza that also has text never
            // reaches the command checks.
            if (seen != null) {
                onSeenStatus(from, seen);
                return;
            }
            if (TextUtils.isEmpty(body)) {
                onEmptyBody(from, id);
                return;
            }
            // For command ids the body carries the argument. For example, id remove_message with
            // body abc calls onRemoveMessage("abc", from).
            if ("remove_message".equals(id)) {
                onRemoveMessage(body, from);
                return;
            }
            if ("confirm_remove_message".equals(id)) {
                onConfirmRemove(body, null);
                return;
            }
            if ("cancel_file".equals(id)) {
                // Connection failures while cancelling are logged and swallowed, and the stanza
                // still counts as handled.
                try {
                    onCancelFile(body);
                } catch (SmackException.NotConnectedException | InterruptedException exc) {
                    Logger.e(exc);
                }
                return;
            }
            if (handleControlMessage(id, from)) {
                return;
            }
        }

        // This also applies to chat stanzas. For example, id v_card_12 marks the message as
        // CONTACT before delivery.
        if (id != null && id.startsWith("v_card")) {
            message.setMessageType(MessageType.CONTACT);
        }
        onMessage(message);
    }
}
