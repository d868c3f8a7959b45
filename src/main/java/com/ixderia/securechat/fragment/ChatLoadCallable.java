/*
 * Defers ChatFragment.loadMessages for one fixed path until call() runs, so the load happens on
 * whichever thread executes this Callable.
 */
package com.ixderia.securechat.fragment;

import java.util.concurrent.Callable;

final class ChatLoadCallable implements Callable {

    private final String path;

    private ChatLoadCallable(String path) {
        this.path = path;
    }

    public static Callable create(String path) {
        return new ChatLoadCallable(path);
    }

    @Override
    public Object call() throws Exception {
        // Any exception thrown by the load reaches the caller through call's throws clause.
        return ChatFragment.loadMessages(path);
    }
}
