/*
 * A Runnable that, when run, calls InCallActivity.updateState with the activity it captured at
 * creation.
 */
package com.ixderia.securevoice;

final class InCallActivityStateTask implements Runnable {
    private final InCallActivity activity;

    private InCallActivityStateTask(InCallActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InCallActivity activity) {
        return new InCallActivityStateTask(activity);
    }

    @Override
    public void run() {
        InCallActivity.updateState(activity);
    }
}
