package com.ixderia.securevoice.alarm;

import android.content.Context;

/**
 * Generic interface for initializing and canceling an AlarmScheduler
 */
public interface Scheduler {
    /**
     * Call init before cancel; cancel undoes the schedule that init registered.
     */
    void init(Context context);
    void cancel(Context context);
}
