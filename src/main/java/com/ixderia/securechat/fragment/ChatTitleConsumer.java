/*
 * Consumer that hands each accepted String, with the fragment captured by create, to
 * ChatFragment.setTitle; a non-null value of another type throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import java8.util.function.Consumer;

final class ChatTitleConsumer implements Consumer {

    private final ChatFragment chatFragment;

    private ChatTitleConsumer(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Consumer create(ChatFragment chatFragment) {
        return new ChatTitleConsumer(chatFragment);
    }

    @Override
    public void accept(Object o) {
        ChatFragment.setTitle(chatFragment, (String) o);
    }
}
