/*
 * Consumer that forwards each accepted String, with the fragment captured by create, to
 * ChatFragment.consumeString; a non-null value of another type throws ClassCastException at the
 * cast.
 */
package com.ixderia.securechat.fragment;

import java8.util.function.Consumer;

final class ChatStringConsumer implements Consumer {

    private final ChatFragment chatFragment;

    private ChatStringConsumer(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Consumer create(ChatFragment chatFragment) {
        return new ChatStringConsumer(chatFragment);
    }

    @Override
    public void accept(Object o) {
        ChatFragment.consumeString(chatFragment, (String) o);
    }
}
