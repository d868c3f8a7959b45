/*
 * A Runnable that captures an activity, a call and a flag. run() forwards them to
 * InCallActivity.applyCallFlag in that order, which puts the call before the flag, unlike the
 * call-enabled task.
 */
package com.ixderia.securevoice;

import org.linphone.core.LinphoneCall;

final class InCallActivityCallFlagTask implements Runnable {
    private final InCallActivity activity;
    private final LinphoneCall call;
    private final boolean flag;

    private InCallActivityCallFlagTask(InCallActivity activity, LinphoneCall call, boolean flag) {
        this.activity = activity;
        this.call = call;
        this.flag = flag;
    }

    public static Runnable create(InCallActivity activity, LinphoneCall call, boolean flag) {
        return new InCallActivityCallFlagTask(activity, call, flag);
    }

    @Override
    public void run() {
        InCallActivity.applyCallFlag(activity, call, flag);
    }
}
