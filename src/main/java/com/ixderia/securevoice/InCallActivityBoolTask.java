/*
 * A Runnable that stores an InCallActivity and a flag when it is created. When run, it passes both
 * to InCallActivity.setEnabled, so the call can be posted and run later.
 */
package com.ixderia.securevoice;

final class InCallActivityBoolTask implements Runnable {
    private final InCallActivity activity;
    private final boolean flag;

    private InCallActivityBoolTask(InCallActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    public static Runnable create(InCallActivity activity, boolean flag) {
        return new InCallActivityBoolTask(activity, flag);
    }

    @Override
    public void run() {
        InCallActivity.setEnabled(activity, flag);
    }
}
