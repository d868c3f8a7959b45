/*
 * A Runnable that calls refresh() on the InCallActivity it captured, so the refresh can be posted
 * and run later.
 */
package com.ixderia.securevoice;

final class InCallActivityRefreshTask implements Runnable {
    private final InCallActivity activity;

    private InCallActivityRefreshTask(InCallActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InCallActivity activity) {
        return new InCallActivityRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
