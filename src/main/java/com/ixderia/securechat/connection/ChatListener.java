/*
 * Forwards Smack chat-creation callbacks to AsmackModel.onChatCreated, passing along the owning
 * model captured at creation with the chat and the library's boolean flag unchanged.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;

final class ChatListener implements ChatManagerListener {
    private final AsmackModel owner;

    private ChatListener(final AsmackModel owner) {
        this.owner = owner;
    }

    public static ChatManagerListener create(final AsmackModel owner) {
        return new ChatListener(owner);
    }

    @Override
    public void chatCreated(final Chat chat, final boolean b) {
        AsmackModel.onChatCreated(owner, chat, b);
    }
}
