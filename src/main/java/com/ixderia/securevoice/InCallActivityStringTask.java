/*
 * A Runnable that holds an activity and a message string. run() passes both to
 * InCallActivity.showMessage, so the text chosen at creation is the text shown.
 */
package com.ixderia.securevoice;

final class InCallActivityStringTask implements Runnable {
    private final InCallActivity activity;
    private final String message;

    private InCallActivityStringTask(InCallActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public static Runnable create(InCallActivity activity, String message) {
        return new InCallActivityStringTask(activity, message);
    }

    @Override
    public void run() {
        InCallActivity.showMessage(activity, message);
    }
}
