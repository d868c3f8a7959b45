/*
 * Screens each incoming message against the current account's settings before it goes any further.
 * accept works in a fixed order: it rejects everything while the account is suspended, lets
 * handleWipeCommand consume a matching remote-wipe command, and rejects photo, video or voice
 * messages the account has disabled. A message that passes and comes from a known contact takes
 * that contact's history setting, raises its unread count and is handed to the chat service again.
 * The read flag and the FYEO trigger are set only for text types.
 */
package com.ixderia.securechat.message;

import android.content.Context;

import biz.calnovan.DataCleaner;
import biz.calnovan.FileUtil;
import biz.calnovan.Logger;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.crypto.ProcessRestarter;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.securepack.SecurePackUtils;

public class MessageReceiver implements Message2.MessageFilter {

    private ChatService chatManager;

    public MessageReceiver(ChatService chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public boolean accept(Message2 message) {
        UserAccount room = chatManager.getCurrentRoom();
        // The wipe check runs before the type check; when it returns true the command has been
        // acted on and the message itself is rejected.
        if (room.isSuspended() || handleWipeCommand(message, room)
            || !isTypeAllowed(message, room)) {
            return false;
        }
        boolean isVoiceMessage = message.getMessageType() == MessageType.VOICE;
        boolean isTextMessage = message.isTextual();
        Contact contact = chatManager.getContactById(message.getFrom());
        // Example: a text message with a blank body from a contact is not known, while a voice
        // message with a blank body from the same contact is.
        boolean known = contact != null && (!JidUtils.isBlank(message.getBody()) || !isTextMessage);
        if (known) {
            message.setNotSaveHistory(
                    contact.getOtrContext() == SaveHistoryMode.NOT_SAVE_HISTORY);
            // This runs before setRead below, so it sees the read flag as the message arrived.
            if (!message.isRead() && !message.isForReplace()) {
                contact.incrementUnreadCount();
                chatManager.renameContact(message.getFrom());
                chatManager.reconnect();
            }
        }
        // Voice turns secure mode on; any other type turns it off unless it is a replacement,
        // which leaves the mode unchanged.
        if (isVoiceMessage) {
            chatManager.setSecureMode(isVoiceMessage);
        } else if (!message.isForReplace()) {
            chatManager.setSecureMode(isVoiceMessage);
        }
        // Text and contact messages are marked read and media messages unread, after the unread
        // count has already been updated.
        message.setRead(isTextMessage);
        if (isTextMessage) {
            message.startFyeoTrigger(System.currentTimeMillis());
        }
        // Saved once read and timed: the save runs later, on the model's task threads.
        if (known) {
            chatManager.retryMessage(message);
        }
        return true;
    }

    /**
     * Wipes local data when the body is "WIPE &lt;password&gt;" from an allowed sender.
     */
    private boolean handleWipeCommand(Message2 message, UserAccount room) {
        if (message == null || room == null || !room.isRemoteWipeEnabled()) {
            return false;
        }
        try {
            String body = message.getBody().trim();
            // Case-insensitive on the whole body but case-sensitive on the password: with the
            // password "abc", " wipe abc " matches, while "WIPE ABC" fails endsWith.
            boolean wipeFlag = body.toUpperCase().equals("WIPE " + room.getWipePassword().toUpperCase()) && body.endsWith(room.getWipePassword());
            String bareFrom = JidUtils.toBareJid(message.getFrom());
            // Accepts the sender whether the list holds its full jid or its bare jid.
            boolean confirmedContact = room.getContactJids() != null && (room.getContactJids().contains(message.getFrom()) || room.getContactJids().contains(bareFrom.trim()));
            if (!wipeFlag || (!room.isWipeFromAnyoneAllowed() && !confirmedContact)) {
                return false;
            }
            Context context = SecureChat.getInstance().getApplicationContext();
            // On this kind of phone the wipe is only broadcast, and no local data is deleted here.
            if (SecurePackUtils.isSecurePhone(context)) {
                BroadcastSender.sendWipeDevice(context, buildWipeNotice(message.getFrom()));
                return true;
            }
            Logger.log("MessageReceiverImpl::", "Logout --> WIPE");
            // Sync stops before the databases and files are deleted beneath it.
            chatManager.stopSync();
            DataCleaner.wipeDeviceData(context);
            DataCleaner.deleteDatabases(context);
            DataCleaner.deleteCacheDirs(context);
            FileUtil.delete(SecureChat.getInstance().getFilesDir());
            SecureChat.getInstance().setWipeMessage(buildWipeMessage(context));
            // The process kill is scheduled last, after the wipe notice message has been stored.
            ProcessRestarter.scheduleProcessKill();
            return true;
        } catch (Exception e) {
            biz.calnovan.Logger.logException(e);
            return false;
        }
    }

    private boolean isTypeAllowed(Message2 message, UserAccount room) {
        boolean typeAllowed;
        // FILE, text and call types fall to the default and are always allowed.
        switch (message.getMessageType()) {
            case PHOTO:
                typeAllowed = room.isPhotoEnabled();
                break;
            case VIDEO:
                typeAllowed = room.isVideoEnabled();
                break;
            case VOICE:
                typeAllowed = room.isPttEnabled();
                break;
            default:
                typeAllowed = true;
                break;
        }
        return typeAllowed;
    }

    private String buildWipeMessage(Context context) {
        return context.getString(R.string.securechat_was_wiped_ph, context.getString(R.string.app_name));
    }

    private String buildWipeNotice(String from) {
        Contact contact = chatManager.getContactById(from);
        // An unknown sender gives an empty name, and the raw address is still shown.
        return String.format("Wipe message from %s <%s> ", contact == null ? "" : contact.getSortName(), from);
    }
}
