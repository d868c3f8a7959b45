/*
 * Operations a file handler offers: save several attachments or one to a destination, or open one
 * attachment.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.Message2;

import java.util.Collection;

public interface FileActionListener {
    void actOnAll(String destination, Collection<Message2> messages);

    void actOnFile(String destination, Message2 message);

    void openFile(Message2 message);
}
