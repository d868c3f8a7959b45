/*
 * Adapts Message2.MessageHandler to AsmackModel.handleIncoming: each handled message is passed on
 * with the captured owner. An IOException from handleIncoming propagates to the Message2 caller.
 */
package com.ixderia.securechat.connection;

import java.io.IOException;

import com.ixderia.securechat.message.Message2;

final class MessageReceiver implements Message2.MessageHandler {
    private final AsmackModel owner;

    private MessageReceiver(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Message2.MessageHandler create(final AsmackModel owner) {
        return new MessageReceiver(owner);
    }

    @Override
    public void handle(final Message2 message) throws IOException {
        AsmackModel.handleIncoming(owner, message);
    }
}
