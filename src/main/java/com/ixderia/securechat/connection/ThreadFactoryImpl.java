/*
 * Shared ThreadFactory that delegates each newThread request to AsmackModel.createThread, so every
 * executor built with it gets threads made entirely by that method.
 */
package com.ixderia.securechat.connection;

import java.util.concurrent.ThreadFactory;

final class ThreadFactoryImpl implements ThreadFactory {
    private final static ThreadFactoryImpl INSTANCE = new ThreadFactoryImpl();

    private ThreadFactoryImpl() {}

    public static ThreadFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Thread newThread(final Runnable action) {
        return AsmackModel.createThread(action);
    }
}
