package com.ixderia.securechat.util;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;

/** Whether the user may send now: the chat model is logged in. */
public final class SendCheck {

    private SendCheck() {
    }

    public static boolean canSend() {
        ChatService model = SecureChat.getModel();
        return model != null && model.isLoggedIn();
    }
}
