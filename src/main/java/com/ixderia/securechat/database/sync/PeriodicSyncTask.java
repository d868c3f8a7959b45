/*
 * Runs MessageSyncer's pass on a single background thread about every nine seconds between start
 * and stop. Each run schedules the next one before it syncs.
 */
package com.ixderia.securechat.database.sync;

import com.ixderia.securechat.service2.Lifecycle;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import biz.calnovan.Logger;

public class PeriodicSyncTask extends MessageSyncer implements Lifecycle, Runnable {
    private static final String TAG = PeriodicSyncTask.class.getSimpleName();

    private volatile ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean stopped = true;
    private volatile ScheduledFuture<?> future;

    @Override
    public void run() {
        Logger.log("run");
        schedule();
        // Scheduling first means an exception from syncMessages does not end the chain. Because
        // the executor has one thread, a pass longer than nine seconds delays the next.
        if (!stopped) syncMessages();
    }

    protected void schedule() {
        if (!stopped) {
            future = executor.schedule(this, 9, TimeUnit.SECONDS);
        }
    }

    @Override
    public void start() {
        Logger.log("start");
        stopped = false;
        if (future != null) future.cancel(true);
        // stop shuts the executor down, so starting again after a stop needs a new one.
        if (executor.isShutdown()) executor = Executors.newSingleThreadScheduledExecutor();
        future = executor.schedule(this, 0, TimeUnit.SECONDS);
    }

    @Override
    public void stop() {
        Logger.log("stop");
        stopped = true;
        if (future != null) future.cancel(false);
        if(executor != null) executor.shutdownNow();
    }
}
