/*
 * Shared ThreadFactory singleton that passes every thread creation to AsmackModel.createThread, so
 * executors built with it get their threads from there.
 */
package com.ixderia.securechat.connection;

import java.util.concurrent.ThreadFactory;

final class ChatThreadFactory implements ThreadFactory {

    private static final ChatThreadFactory INSTANCE = new ChatThreadFactory();

    private ChatThreadFactory() {

    }

    public static ThreadFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return AsmackModel.createThread(runnable);
    }
}
