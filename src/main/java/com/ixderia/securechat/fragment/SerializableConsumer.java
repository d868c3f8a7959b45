/*
 * Consumer that casts each accepted value to Serializable and passes it, with the fragment
 * captured by create, to ChatFragment.handleSerializable; a non-null value that is not
 * Serializable throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import java.io.Serializable;

import java8.util.function.Consumer;

final class SerializableConsumer implements Consumer {
    private final ChatFragment chatFragment;

    private SerializableConsumer(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Consumer create(ChatFragment chatFragment) {
        return new SerializableConsumer(chatFragment);
    }

    @Override
    public void accept(Object o) {
        ChatFragment.handleSerializable(chatFragment, (Serializable) o);
    }
}
