/*
 * A Runnable that calls teardown() on the InCallActivity it captured, so the teardown can be
 * scheduled to run later.
 */
package com.ixderia.securevoice;

final class InCallActivityTeardownTask implements Runnable {
    private final InCallActivity activity;

    private InCallActivityTeardownTask(InCallActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InCallActivity activity) {
        return new InCallActivityTeardownTask(activity);
    }

    @Override
    public void run() {
        activity.teardown();
    }
}
