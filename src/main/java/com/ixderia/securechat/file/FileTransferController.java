/*
 * Runs XMPP file transfers for chat messages and keeps each message's attachment in step with its
 * transfer. Incoming offers reach requestListener, become stored messages and wait in
 * pendingRequests until startSession accepts them or a rejection or timeout drops them; outgoing
 * files start in sendFile. Both paths meet in startTransfer, which records the message in
 * activeTransfers, holds the file-transfer wake lock and schedules a TransferProgressPoller that
 * syncs status every 1.5 s until done, while lastProgressTimes fails transfers that stop moving
 * for a minute. All maps are keyed by message id; clean tears everything down.
 */
package com.ixderia.securechat.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import biz.calnovan.Logger;
import biz.calnovan.MediaUtil;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.FileCrypto;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.crypto.MessageTypeResolver;
import com.ixderia.securechat.power.WakeLocks;
import com.ixderia.securechat.database.sync.time.NtpClock;
import com.ixderia.securechat.service.PlayerControllerService;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.java.otr4j.session.Session;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class FileTransferController implements FileTransferHandler {
    public static final String TAG = FileTransferController.class.getSimpleName();

    /**
     * Package-private so AutoCancelRequestTask can test it; an entry lives from the offer until
     * startSession accepts it or onTransferStatus or clean rejects it.
     */
    Map<String, FileTransferRequest> pendingRequests; //message id
    /**
     * Accepted incoming and started outgoing transfers; read by AutoCancelTransferTask and removed
     * by the poller once done.
     */
    Map<String, FileTransfer> transfers;

    private FileTransferManager transferManager;
    private Message2.MessageFilter messageStore;
    /**
     * Messages being polled; an entry blocks a second startTransfer for the same id, and the wake
     * lock is released only when this is empty.
     */
    private Map<String, Message2> activeTransfers;
    private ScheduledExecutorService executor;
    /**
     * elapsedRealtime of the last observed progress change; only ids present here are checked for
     * stalls.
     */
    private Map<String, Long> lastProgressTimes;
    /**
     * Main-looper handler, so both auto-cancel tasks run on the main thread and clean can drop
     * them all at once.
     */
    private Handler mHandler;

    public FileTransferController(XMPPTCPConnection conn, Message2.MessageFilter messageStore) {
        this.messageStore = messageStore;
        transfers = Collections.synchronizedMap(new HashMap<String, FileTransfer>());
        pendingRequests = Collections.synchronizedMap(new HashMap<String, FileTransferRequest>());
        activeTransfers = Collections.synchronizedMap(new HashMap<String, Message2>());
        lastProgressTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        mHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newScheduledThreadPool(3, ExecutorThreadFactory.getInstance());
        // A static setting, so the 60 s answer timeout applies to every outgoing transfer in the
        // process.
        OutgoingFileTransfer.setResponseTimeout(60 * 1000);

        attachConnection(conn);
    }

    /**
     * Comparing membership before and after checkStalled tells whether this call timed the
     * transfer out, and if so the attachment is set to error whatever the transfer reports; e.g.
     * tracked, progress unchanged, last change 61 s ago gives stalled true. An already failed
     * attachment stays failed even if the transfer says complete, and a missing transfer is
     * recorded as error without a sent notice.
     */
    private void syncStatus(Message2 message, FileTransfer transfer) throws NotConnectedException, InterruptedException {
        FileAttachment attachment = message.getAttachment();
        if (transfer == null) {
            attachment.setStatus(FileTransfer.Status.error);
        } else {
            boolean tracked = lastProgressTimes.containsKey(message.getMessageId());
            checkStalled(message, transfer);
            boolean stalled = tracked && !lastProgressTimes.containsKey(message.getMessageId());
            attachment.setLoadProgress(transfer.getProgress());
            attachment.setSize(transfer.getFileSize());
            attachment.setStatus(stalled ? FileTransfer.Status.error : transfer.getStatus());
            if (attachment.isFailed() && transfer.getStatus() == FileTransfer.Status.complete) {
                attachment.setStatus(FileTransfer.Status.error);
            }
            notifySent(message);
        }
    }

    /**
     * Runs before syncStatus stores the new progress, so the attachment still holds the previous
     * poll's value and any difference, up or down, counts as progress. With the last change at 10
     * 000 ms and now at 70 000 ms, 60 000 ms have passed and the transfer fails; the entry is
     * removed first so this fires once.
     */
    private void checkStalled(Message2 message, FileTransfer transfer) throws NotConnectedException, InterruptedException {
        String msgId = message.getMessageId();
        if (lastProgressTimes.containsKey(msgId)) {
            long now = SystemClock.elapsedRealtime();
            long lastProgressTime = lastProgressTimes.get(msgId);
            boolean increased = Double.compare(transfer.getProgress() - message.getAttachment().getLoadProgress(), 0.0d) != 0;
            boolean timedOut = now - lastProgressTime >= 60 * 1000;
            if (increased) {
                lastProgressTimes.put(msgId, now);
            } else if (timedOut) {
                lastProgressTimes.remove(msgId);
                onTransferStatus(message, FileTransfer.Status.error);
            }
        }
    }

    private ChatService getModel() {
        return SecureChat.getModel();
    }

    /**
     * Resets progress, marks the attachment SENT_OFFLINE and passes the message to the model's
     * deleteMessage.
     */
    private void markSentOffline(Message2 message) {
        FileAttachment attachment = message.getAttachment();
        attachment.setLoadProgress(0);
        attachment.setStatus(FileAttachment.SENT_OFFLINE);
        getModel().deleteMessage(message);
    }

    private void onStart() {
        WakeLocks.acquire(SecureChat.getInstance(), WakeLocks.WakeLockType.FILE_TRANSFER);
    }

    /**
     * Acquire happens on every start, but release only once no transfer is active.
     */
    private void onStop() {
        if (activeTransfers.size() == 0) {
            WakeLocks.release(WakeLocks.WakeLockType.FILE_TRANSFER);
        }
    }

    /**
     * Does nothing for an id already being polled or after clean has shut the executor down. A
     * missing or finished transfer gets one sync and leaves the active set at once; otherwise the
     * first poll is scheduled 1.5 s later.
     */
    private void startTransfer(Message2 message) throws NotConnectedException, InterruptedException {
        if (!activeTransfers.containsKey(message.getMessageId()) && !executor.isShutdown()) {
            activeTransfers.put(message.getMessageId(), message);
            onStart();
            String messageId = message.getMessageId();
            FileTransfer transfer = transfers.get(messageId);
            syncStatus(message, transfer);
            getModel().deleteMessage(message);
            if (transfer == null || transfer.isDone()) {
                activeTransfers.remove(message.getMessageId());
                onStop();
            } else {
                executor.schedule(new TransferProgressPoller(transfer, message),1500, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void playVoiceIfReady(Message2 message) {
        if (message.getMessageType() == MessageType.VOICE) {
            if (message.getAttachment().isComplete() && message.getAttachment().isInbox()) {
                PlayerControllerService.queueForPlayback(message);
            }
        }
    }

    private void scheduleRequestAutoCancel(Message2 message) {
        mHandler.postDelayed(AutoCancelRequestTask.create(this, message), 60 * 1000);
    }

    private void scheduleTransferAutoCancel(Message2 message) {
        mHandler.postDelayed(AutoCancelTransferTask.create(this, message), 60 * 1000);
    }


    /**
     * Self-rescheduling poll: each run syncs the attachment and, while the transfer is not done,
     * queues itself again in 1.5 s. When done it clears the id from transfers and
     * lastProgressTimes, encrypts the file in place through FileCrypto, queues a ready voice
     * message and leaves the active set, releasing the wake lock if it was the last.
     */
    private class TransferProgressPoller implements Runnable {
        final FileTransfer transfer;
        final Message2 message;

        TransferProgressPoller(FileTransfer transfer, Message2 message) {
            this.transfer = transfer;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                syncStatus(message, transfer);
                getModel().deleteMessage(message);
                if (transfer.isDone()) {
                    transfers.remove(message.getMessageId());
                    lastProgressTimes.remove(message.getMessageId());
                    FileCrypto.encryptFileInPlace(getModel(), message);
                    playVoiceIfReady(message);
                    activeTransfers.remove(message.getMessageId());
                    onStop();
                } else {
                    executor.schedule(this, 1500, TimeUnit.MILLISECONDS);
                }
            } catch (NotConnectedException | InterruptedException e) {
                biz.calnovan.Logger.error(e);
            }
        }
    }

    /**
     * Shows a toast only for forwarded messages whose attachment ended complete or failed.
     */
    private void notifySent(Message2 message) {
        boolean complete = message.getAttachment().isComplete();
        boolean failed = message.getAttachment().isFailed();
        if ((complete || failed) && message.isForwarded()) {
            SecureChat app = SecureChat.getInstance();
            app.showToast(complete ? R.string.toast_record_was_sent : R.string.toast_record_was_failed);
        }
    }

    @Override
    public void startSession(Context context, Message2 message, Session otrSession) {
        Message2 message2 = Message2.copy(message);
        String messageId = message2.getMessageId();
        String path = message2.getAttachment().getName();
        FileTransferRequest request = pendingRequests.remove(messageId);
        if (request == null) {
            try {
                startTransfer(message2);
            } catch (NotConnectedException | InterruptedException e) {
                biz.calnovan.Logger.error(e);
            }
        } else {
            try {
                IncomingFileTransfer transfer = request.accept();
                transfers.put(messageId, transfer);
                lastProgressTimes.put(message2.getMessageId(), SystemClock.elapsedRealtime());
                File target = AppFiles.createCacheFile(context, path);
                message2.getAttachment().setPath(target.getAbsolutePath());
                transfer.recieveFile(target);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                try {
                    startTransfer(message2);
                } catch (NotConnectedException | InterruptedException e) {
                    biz.calnovan.Logger.error(e);
                }
            }
        }
    }

    @Override
    public void sendFile(Message2 message, String fullJID, Session otrSession, boolean trusting) {
        if (transferManager != null) {
            try {
                OutgoingFileTransfer transfer = transferManager.createOutgoingFileTransfer(org.jxmpp.jid.impl.JidCreate.entityFullFrom(fullJID));
                File file = new File(message.getAttachment().getPath());
                biz.calnovan.Logger.debug("file: %s ; exists: %b", file.getAbsolutePath(), file.exists());
                if (!file.exists() && !trusting) {
                    SecureChat.getInstance().showToast(R.string.file_does_not_exist);
                }
                String realName = null;
                // The description is built from the message id and for-your-eyes values;
                // requestListener reads an id and these values from incoming requests through
                // TransferOptions.
                transfer.sendFile(file, realName != null ? realName : TransferOptions.describe(message.getMessageId(), message.isForYourEyesOnly(), message.getForYourEyesTick(), message.getForYourEyesTtl()));

                String mime = MediaUtil.getMimeType(file.getAbsolutePath());
                message.setMessageType(MessageTypeResolver.getTypeFromPath(file.getAbsolutePath()));
                message.getAttachment().setMime(mime);
                getModel().retryMessage(message);
                transfers.put(message.getMessageId(), transfer);
                lastProgressTimes.put(message.getMessageId(), SystemClock.elapsedRealtime());
                startTransfer(message);
                scheduleTransferAutoCancel(message);

            } catch (Exception e) {
                Logger.log(TAG, "sendFile Exception");
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onTransferStatus(Message2 message, FileTransfer.Status status) throws NotConnectedException, InterruptedException {
        String messageId = message.getMessageId();

        FileTransferRequest request = pendingRequests.get(messageId);
        if (request != null) {
            request.reject();
            pendingRequests.remove(messageId);
        }

        FileTransfer transfer = transfers.get(messageId);
        if (transfer != null) {
            transfer.cancel();
            if (status != null) {
                message.getAttachment().setStatus(status);
            }
        }

        if (status == FileAttachment.SENT_OFFLINE) {
            markSentOffline(message);
        } else {
            startTransfer(message);
        }
    }

    /**
     * Offers are ignored entirely, neither accepted nor rejected, while the current room is
     * suspended.
     */
    private FileTransferListener requestListener = new FileTransferListener() {
        @Override
        public void fileTransferRequest(FileTransferRequest request) {
            Logger.log(TAG, "fileTransferRequest");
            UserAccount room = getModel().getCurrentRoom();
            boolean suspended = room.isSuspended();
            if (!suspended) {
                // Only the last name component is kept; a name that reduces to empty, "." or ".."
                // is rejected.
                String fileName = request.getFileName() == null ? "" : new File(request.getFileName()).getName();
                if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                    try {
                        request.reject();
                    } catch (NotConnectedException | InterruptedException e) {
                        biz.calnovan.Logger.error(e);
                    }
                    return;
                }
                Message2 message = Message2.create("", org.jxmpp.util.XmppStringUtils.parseBareJid(request.getRequestor().toString()), room.getJid(), new Date());
                // This fresh id is kept only if TransferOptions finds no id in the request.
                message.setMessageId(JidUtils.generateUniqueId());
                message.setMessageType(MessageTypeResolver.getTypeFromPath(fileName));
                FileAttachment attachment = new FileAttachment(fileName, true);
                attachment.setMime(request.getMimeType());
                attachment.setSize(request.getFileSize());
                message.setAttachment(attachment);

                String messageId = TransferOptions.messageId(request);
                if (!TextUtils.isEmpty(messageId)) {
                    message.setMessageId(messageId);
                }

                int ttl = TransferOptions.ttl(request);
                int tick = TransferOptions.time(request);
                // ttl is in hours added to the NTP timestamp: ttl 24 gives now plus 86 400 000 ms.
                long ttlExceed = NtpClock.getInstance().getTimestamp() + TimeUnit.HOURS.toMillis(ttl);
                message.setForYourEyesOnly(TransferOptions.isForYourEyesOnly(request));
                message.setForYourEyesTick(tick);
                message.setForYourEyesSetting(tick);
                message.setForYourEyesTtl(ttl);
                message.setTtlExceededTime(ttlExceed);

                // The request is registered under the message's final id before the message is
                // stored, so the bubble's accept button never finds it missing.
                pendingRequests.put(message.getMessageId(), request);
                messageStore.accept(message);
                // Rooms with flag24 set, and every voice message, are accepted without waiting for
                // the user.
                if (room.isFlag24() || message.getMessageType() == MessageType.VOICE) {
                    getModel().acceptFileTransfer(message);
                }
                scheduleRequestAutoCancel(message);
            }
        }
    };

    /**
     * Registers requestListener with the manager for conn; the constructor calls it, and it can be
     * called again for a new connection.
     */
    public void attachConnection(XMPPTCPConnection conn) {
        transferManager = FileTransferManager.getInstanceFor(conn);
        transferManager.addFileTransferListener(requestListener);
    }

    @Override
    public boolean hasActiveTransfer(String path) {
        synchronized (activeTransfers) {
            for (Message2 message : activeTransfers.values()) {
                if (path.equals(message.getAttachment().getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clean() {
        Logger.log(TAG, "clean");
        transferManager.removeFileTransferListener(requestListener);
        synchronized (activeTransfers) {
            for (Message2 message : activeTransfers.values()) {
                try {
                    onTransferStatus(message, FileAttachment.SENT_OFFLINE);
                } catch (InterruptedException | NotConnectedException e) {
                    biz.calnovan.Logger.error(e);
                }
            }
            activeTransfers.clear();
        }
        synchronized (transfers) {
            for (FileTransfer transfer : transfers.values()) {
                transfer.cancel();
            }
            transfers.clear();
        }
        synchronized (pendingRequests) {
            for (FileTransferRequest request : pendingRequests.values()) {
                try {
                    request.reject();
                } catch (NotConnectedException | InterruptedException e) {
                    biz.calnovan.Logger.error(e);
                }
            }
            pendingRequests.clear();
        }
        lastProgressTimes.clear();
        executor.shutdownNow();
        mHandler.removeCallbacksAndMessages(null);
        onStop();
    }

    @Override
    public void transferFile(Message2 message) throws NotConnectedException, InterruptedException {
        onTransferStatus(message, null);
    }
}
