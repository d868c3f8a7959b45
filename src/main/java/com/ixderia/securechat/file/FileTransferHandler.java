/*
 * Contract for moving attachment files over a Smack connection with an otr4j Session: starting a
 * session, sending a file path with an encrypt flag, reacting to transfer status changes, checking
 * active transfers by message id, and cleaning up.
 */
package com.ixderia.securechat.file;

import android.content.Context;

import com.ixderia.securechat.message.Message2;

import net.java.otr4j.session.Session;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;

public interface FileTransferHandler {
    void startSession(final Context context, final Message2 attachment, Session session);

    void sendFile(Message2 message, String filePath, Session session, boolean encrypt);

    void onTransferStatus(Message2 message, FileTransfer.Status status) throws SmackException.NotConnectedException, InterruptedException;

    boolean hasActiveTransfer(String messageId);

    void clean();

    void transferFile(Message2 message) throws SmackException.NotConnectedException, InterruptedException;
}
