/*
 * Delayed task that gives up on an unanswered incoming file offer, run on the controller's
 * main-thread handler one minute after the offer arrives and acting only if the request is still
 * in pendingRequests under the message id.
 */
package com.ixderia.securechat.file;

import biz.calnovan.Logger;

import com.ixderia.securechat.message.Message2;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;

final class AutoCancelRequestTask implements Runnable {
    private final FileTransferController controller;
    private final Message2 message;

    private AutoCancelRequestTask(FileTransferController controller, Message2 message) {
        this.controller = controller;
        this.message = message;
    }

    public static Runnable create(FileTransferController controller, Message2 message) {
        return new AutoCancelRequestTask(controller, message);
    }

    @Override
    public void run() {
        if (controller.pendingRequests.containsKey(message.getMessageId())) {
            Logger.log(FileTransferController.TAG, "autocancelIncomingFile");
            try {
                // Error status makes onTransferStatus reject and drop the request; with no
                // transfer stored for the id, startTransfer then syncs a null transfer and the
                // attachment ends as error.
                controller.onTransferStatus(message, FileTransfer.Status.error);
            } catch (NotConnectedException | InterruptedException e) {
                biz.calnovan.Logger.error(e);
            }
        }
    }
}
