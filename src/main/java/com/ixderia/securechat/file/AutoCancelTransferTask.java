/*
 * Delayed task posted one minute after an outgoing send starts; if the controller still holds that
 * transfer and it is still in the initial state, meaning the recipient has not answered, it fails
 * the transfer through onTransferStatus.
 */
package com.ixderia.securechat.file;

import biz.calnovan.Logger;

import com.ixderia.securechat.message.Message2;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;

final class AutoCancelTransferTask implements Runnable {
    private final FileTransferController controller;
    private final Message2 message;

    private AutoCancelTransferTask(FileTransferController controller, Message2 message) {
        this.controller = controller;
        this.message = message;
    }

    public static Runnable create(FileTransferController controller, Message2 message) {
        return new AutoCancelTransferTask(controller, message);
    }

    @Override
    public void run() {
        FileTransfer transfer = controller.transfers.get(message.getMessageId());
        if (transfer != null && transfer.getStatus() == FileTransfer.Status.initial) {
            Logger.log(FileTransferController.TAG, "autocancelIncomingFile");
            try {
                // This cancels the transfer and sets the attachment to error; while sendFile's
                // message is still in activeTransfers, the startTransfer inside returns at once
                // and the running poller syncs the change.
                controller.onTransferStatus(message, FileTransfer.Status.error);
            } catch (NotConnectedException | InterruptedException e) {
                biz.calnovan.Logger.error(e);
            }
        }
    }
}
