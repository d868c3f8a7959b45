/*
 * Runs repeated reconnection attempts on an Android Handler. Attempts are timed by one of two
 * BackoffSchedules: a foreground schedule with short waits and a background schedule with longer
 * ones. A new instance is blocked, so unblock must be called before forceConnect, scheduleRetry,
 * setForeground or deactivate have any effect. forceConnect clears pending posts, resets both
 * schedules and posts retryTask. retryTask reports each attempt to the Listener and reposts itself
 * with the next delay until the current schedule finishes, then calls onRetryExhausted.
 */
package com.ixderia.securechat.retry;

import android.os.Handler;

import biz.calnovan.Logger;

import java.util.concurrent.TimeUnit;

public class Reconnector {
    public interface Listener {
        void onAttempt(boolean isDue, long attemptCount);
        void onRetryExhausted();
        void onDeactivated();
    }

    private static final String TAG = Reconnector.class.getSimpleName();
    private BackoffSchedule backgroundPolicy, foregroundPolicy;
    private BackoffSchedule currentPolicy;
    private Listener listener;
    private Handler handler;
    private volatile boolean blocked, active;

    public Reconnector(Listener listener) {
        this.listener = listener;
        this.active = false;
        this.blocked = true;
        this.handler = new Handler();
        // Background waits are 1 minute after each of the first 3 attempts, then 5 minutes after
        // the next 2, then 10 minutes. That gives 8 attempts in all, and after the eighth the
        // schedule is finished.
        this.backgroundPolicy = new BackoffSchedule.Builder()
                .addStep(TimeUnit.MINUTES.toMillis(1), 3)
                .addStep(TimeUnit.MINUTES.toMillis(5), 2)
                .addStep(TimeUnit.MINUTES.toMillis(10), 3)
                .build();
        // Foreground waits 20 seconds after each of the first 10 attempts, then 5 minutes; this
        // schedule only finishes after Integer.MAX_VALUE plus 10 attempts.
        this.foregroundPolicy = new BackoffSchedule.Builder()
                .addStep(TimeUnit.SECONDS.toMillis(20), 10)
                .addStep(TimeUnit.MINUTES.toMillis(5), Integer.MAX_VALUE)
                .build();
        this.currentPolicy = foregroundPolicy;

        log("Constructor");
    }

    // every third attempt is flagged as "due"
    private boolean isAttemptDue(long attempts) {
        return (attempts + 1) % 3 == 0;
    }

    private void log(String message) {
        Logger.log(TAG, message);
    }

    public synchronized void forceConnect(long delay) {
        if (!blocked) {
            log("Force");
            active = true;
            handler.removeCallbacksAndMessages(null);
            foregroundPolicy.reset();
            backgroundPolicy.reset();
            handler.postDelayed(retryTask, delay);
        }
    }

    public synchronized void setForeground(boolean foreground) {
        if (!blocked) {
            // Switching resets only the schedule that becomes current, so its attempts restart
            // from the first step. The old schedule keeps its counter, which is what the
            // isFinished check below reads.
            if (foreground && currentPolicy == backgroundPolicy) {
                log("Switch to foreground");
                currentPolicy = foregroundPolicy;
                currentPolicy.reset();
                // background attempts ran out, so start retrying again
                if (backgroundPolicy.isFinished()) {
                    scheduleRetry();
                }
            } else if (!foreground && currentPolicy == foregroundPolicy) {
                log("Switch to background");
                currentPolicy = backgroundPolicy;
                currentPolicy.reset();
            }
        }
    }

    public synchronized void block() {
        deactivate();
        blocked = true;
    }

    // will cancel all reconnection jobs.
    public synchronized void deactivate() {
        if (!blocked) {
            log("Dectivate");
            active = false;
            handler.removeCallbacksAndMessages(null);
            foregroundPolicy.reset();
            backgroundPolicy.reset();
            if (listener != null) listener.onDeactivated();
        }
    }

    // true only while active and not blocked
    public synchronized boolean isActive() {
        return active && !blocked;
    }

    public synchronized void unblock() {
        blocked = false;
    }

    // starts retrying after a 10 second delay
    public synchronized void scheduleRetry() {
        forceConnect(10000);
    }

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (!blocked && active && !currentPolicy.isFinished()) {
                log("Try connect; Counter = " + currentPolicy.getCounter());
                // attempt count has not began yet. It will after we return from
                // the listener callback.
                if (listener != null)
                    listener.onAttempt(isAttemptDue(currentPolicy.getCounter()), currentPolicy.getCounter());
                // onAttempt receives the counter from before this call. On the first run it gets
                // 0, and isAttemptDue(0) is false; on the third run it gets 2, which is due.
                long delay = currentPolicy.nextDelay();
                if (!currentPolicy.isFinished())
                    handler.postDelayed(retryTask, delay);
                else if (listener != null)
                    listener.onRetryExhausted();
            }
        }
    };

    /**
     * Reads whichever schedule is current, so the count returns to 0 after forceConnect, after
     * deactivate, and after a switch between foreground and background.
     */
    public long getAttemptCount() {
        return currentPolicy.getCounter();
    }
}
