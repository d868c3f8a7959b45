/*
 * A Runnable bound to one InCallActivity. When run, it calls InCallActivity.runDelayed for that
 * activity.
 */
package com.ixderia.securevoice;

final class InCallActivityDelayedTask implements Runnable {
    private final InCallActivity activity;

    private InCallActivityDelayedTask(InCallActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InCallActivity activity) {
        return new InCallActivityDelayedTask(activity);
    }

    @Override
    public void run() {
        InCallActivity.runDelayed(activity);
    }
}
