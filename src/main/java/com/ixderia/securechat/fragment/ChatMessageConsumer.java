/*
 * Consumer that casts each accepted value to String and passes it to the captured fragment's
 * sendMessage; a non-null value that is not a String throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import java8.util.function.Consumer;

final class ChatMessageConsumer implements Consumer {

    private final ChatFragment chatFragment;

    private ChatMessageConsumer(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Consumer create(ChatFragment chatFragment) {
        return new ChatMessageConsumer(chatFragment);
    }

    @Override
    public void accept(Object o) {
        chatFragment.sendMessage((String) o);
    }
}
