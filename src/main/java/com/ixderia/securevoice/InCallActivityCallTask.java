/*
 * A Runnable that holds an activity and a call. When run, it forwards both to
 * InCallActivity.handleCall. Instances are built only through create.
 */
package com.ixderia.securevoice;

import org.linphone.core.LinphoneCall;

final class InCallActivityCallTask implements Runnable {
    private final InCallActivity activity;
    private final LinphoneCall call;

    private InCallActivityCallTask(InCallActivity activity, LinphoneCall call) {
        this.activity = activity;
        this.call = call;
    }

    public static Runnable create(InCallActivity activity, LinphoneCall call) {
        return new InCallActivityCallTask(activity, call);
    }

    @Override
    public void run() {
        InCallActivity.handleCall(activity, call);
    }
}
