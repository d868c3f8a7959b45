/*
 * A Runnable that can schedule a refresh and be shut down.
 */
package com.g.refresh;

public interface Scheduler extends Runnable {
    void scheduleRefresh();

    void shutdown();
}
