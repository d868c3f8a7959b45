/*
 * Singleton ThreadFactory for the controller's scheduled pool: each thread is named after the
 * controller tag, runs at minimum priority and is a daemon, so these threads do not keep the JVM
 * from exiting.
 */
package com.ixderia.securechat.file;

import java.util.concurrent.ThreadFactory;

final class ExecutorThreadFactory implements ThreadFactory {
    private ExecutorThreadFactory() {
    }

    private static final ExecutorThreadFactory INSTANCE = new ExecutorThreadFactory();

    public static ThreadFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, FileTransferController.TAG + " executor");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        return thread;
    }
}
