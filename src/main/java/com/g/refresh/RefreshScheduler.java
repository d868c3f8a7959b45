/*
 * Debounces refresh requests and reports idleness. Each accepted scheduleRefresh call stamps the
 * time and replaces any pending task with one due five minutes later. That task calls onIdle only
 * if no newer call was accepted. Once shutdown clears the listener, later runs skip onIdle.
 */
package com.g.refresh;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RefreshScheduler implements Scheduler {
    private ScheduledExecutorService executor;
    private volatile RefreshListener listener;
    private volatile long lastRunMillis;
    private volatile ScheduledFuture<?> refreshFuture;

    public RefreshScheduler(RefreshListener listener) {
        this.listener = listener;
    }

    @Override // com.g.refresh.Scheduler
    public synchronized void scheduleRefresh() {
        long nowMillis = System.currentTimeMillis();
        // Calls within 2 seconds of the last one are ignored
        if (nowMillis - this.lastRunMillis > 2000) {
            this.lastRunMillis = nowMillis;
            if (this.refreshFuture != null) {
                this.refreshFuture.cancel(false);
            }
            // Rebuilt when missing or shut down, so scheduling works again after shutdown.
            if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
                this.executor = Executors.newSingleThreadScheduledExecutor();
            }
            // 300000 ms is five minutes, and the scheduler itself is the task.
            this.refreshFuture = this.executor.schedule(this, 300000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void run() {
        // Example: a call accepted at t=0 runs at t=300000; the gap exceeds 240000, so onIdle
        // fires.
        if (System.currentTimeMillis() - this.lastRunMillis > 240000 && this.listener != null) {
            this.listener.onIdle();
        }
    }

    @Override // com.g.refresh.Scheduler
    public synchronized void shutdown() {
        this.listener = null;
        if (this.refreshFuture != null) {
            this.refreshFuture.cancel(false);
        }
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
    }
}
