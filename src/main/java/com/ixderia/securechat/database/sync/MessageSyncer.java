/*
 * Cleans up for-your-eyes-only messages in a single pass. syncMessages syncs the shared NTP clock
 * once, queries the rows chosen by getSelection and hands each row to queueOperation. That method
 * either removes a message whose TTL has passed through the chat service, or, for a delivered or
 * read message, advances its countdown and queues an update or a delete. The queued operations go
 * into the shared list and are applied together as one batch at the end.
 */
package com.ixderia.securechat.database.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import biz.calnovan.FileUtil;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.database.sync.time.NtpClock;

import java.io.File;
import java.util.ArrayList;

import biz.calnovan.Logger;

public class MessageSyncer {

    protected ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    protected Message2 message = new Message2();

    protected void queueOperation(ChatService chatService, UserAccount account, long now, Message2 message) {
        ContentProviderOperation operation = null;
        // A message past its TTL is removed directly by the chat service and adds nothing to the
        // batch.
        if (isExpired(message, now)) chatService.removeMessage(message);
        else if (needsDeletion(message, account)) {
            message.updateForYourEyesTick(now);
            message.startFyeoTrigger(now);
            if (message.isForYourEyesExpired()) {
                operation = ChatSqlBuilder.buildDeleteMessageOperation(message);
                if (message.isMedia()) {
                    try {
                        FileUtil.delete(new File(message.getAttachment().getPath()));
                    } catch (Exception e) {
                        Logger.logException(e);
                        // Dropping the delete when removing the file throws keeps the row in the
                        // database.
                        operation = null;
                    }
                }
            } else {
                operation = ChatSqlBuilder.buildMessageUpdateOperation(account, message);
            }
        }

        if (operation != null) {
            operations.add(operation);
        }
    }

    protected boolean needsDeletion(Message2 message, UserAccount account) {
        FileAttachment attachment = message.getAttachment();
        boolean isOutgoing = ChatUtils.isOutgoing(account, message);
        // A textual message counts as consumed once an outgoing one is delivered or an incoming
        // one is read. Media needs an attachment that is complete for outgoing messages, or a read
        // flag for incoming ones.
        boolean fyeoTextual = message.isTextual() && ((isOutgoing && message.isDelivered()) || (!isOutgoing && message.isRead()));
        boolean fyeoMedia = message.isMedia() && attachment != null && ((isOutgoing && attachment.isComplete()) || (!isOutgoing && message.isRead()));
        return message.isForYourEyesOnly() && (fyeoTextual || fyeoMedia);
    }

    protected boolean isExpired(Message2 message, long now) {
        return message.isForYourEyesOnly() && message.isTtlExceeded(now);
    }

    /**
     * Overridable hook that picks which rows a pass visits; the default uses ChatSqlBuilder's
     * marked-messages clause.
     */
    protected String getSelection() {
        return ChatSqlBuilder.markedMessagesWhere();
    }

    protected void syncMessages() {
        // The list is shared across passes, so it is cleared first and each batch holds only this
        // pass's operations.
        operations.clear();
        NtpClock.getInstance().syncOnce();
        ContentResolver resolver = SecureChat.getAppContext().getContentResolver();
        ChatService chatService = SecureChat.getModel();
        UserAccount account = chatService.getCurrentRoom();
        long now = NtpClock.getInstance().getTimestamp();

        String selection = getSelection();
        Cursor c = resolver.query(SecureChatProvider.messagesUri, null, selection, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // The one Message2 instance is reused for every row, so the previous row's
                    // trigger time is cleared before the instance is passed to fromCursor.
                    message.resetFyeoTriggerTime();
                    queueOperation(chatService, account, now, Message2.fromCursor(c, message));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Runs even when the cursor was null or empty, and applies an empty list in that case.
        chatService.applyBatch(operations);
    }
}
