/*
 * A Runnable that captures a call, its state and a message along with the activity, then hands
 * them to activity.onCallStateChanged when run. Because the state value is fixed at creation, the
 * activity receives the state that was reported, even if the call has since moved on.
 */
package com.ixderia.securevoice;

import org.linphone.core.LinphoneCall;

final class InCallActivityStateChangeTask implements Runnable {
    private final InCallActivity activity;
    private final LinphoneCall call;
    private final LinphoneCall.State state;
    private final String message;

    private InCallActivityStateChangeTask(InCallActivity activity, LinphoneCall call, LinphoneCall.State state, String message) {
        this.activity = activity;
        this.call = call;
        this.state = state;
        this.message = message;
    }

    public static Runnable create(InCallActivity activity, LinphoneCall call, LinphoneCall.State state, String message) {
        return new InCallActivityStateChangeTask(activity, call, state, message);
    }

    @Override
    public void run() {
        activity.onCallStateChanged(call, state, message);
    }
}
