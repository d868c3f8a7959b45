/*
 * A Runnable that captures an activity, a flag and a call, in that order. run() forwards them in
 * the same order to InCallActivity.applyCallEnabled. The arguments are fixed when create is
 * called, so later changes to the caller's variables have no effect.
 */
package com.ixderia.securevoice;

import org.linphone.core.LinphoneCall;

final class InCallActivityCallBoolTask implements Runnable {
    private final InCallActivity activity;
    private final boolean flag;
    private final LinphoneCall call;

    private InCallActivityCallBoolTask(InCallActivity activity, boolean flag, LinphoneCall call) {
        this.activity = activity;
        this.flag = flag;
        this.call = call;
    }

    public static Runnable create(InCallActivity activity, boolean flag, LinphoneCall call) {
        return new InCallActivityCallBoolTask(activity, flag, call);
    }

    @Override
    public void run() {
        InCallActivity.applyCallEnabled(activity, flag, call);
    }
}
