/*
 * Consumer that casts each accepted value to String and passes it to the captured fragment's
 * sendPathAsync; it returns nothing and keeps nothing.
 */
package com.ixderia.securechat.fragment;

import java8.util.function.Consumer;

final class ChatTextConsumer implements Consumer {

    private final ChatFragment chatFragment;

    private ChatTextConsumer(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Consumer create(ChatFragment chatFragment) {
        return new ChatTextConsumer(chatFragment);
    }

    @Override
    public void accept(Object o) {
        chatFragment.sendPathAsync((String) o);
    }
}
