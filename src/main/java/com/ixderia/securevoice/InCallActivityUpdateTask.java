/*
 * A Runnable that calls InCallActivity.refreshUi with the activity it captured at creation, so a
 * UI refresh can be posted.
 */
package com.ixderia.securevoice;

final class InCallActivityUpdateTask implements Runnable {
    private final InCallActivity activity;

    private InCallActivityUpdateTask(InCallActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InCallActivity activity) {
        return new InCallActivityUpdateTask(activity);
    }

    @Override
    public void run() {
        InCallActivity.refreshUi(activity);
    }
}
