/*
 * A Runnable that holds a StatusInCallFragment$2 callback and a call. run() passes both to the
 * static StatusInCallFragment$2.processCall, so the processing can be posted and run later.
 */
package com.ixderia.securevoice;

import org.linphone.core.LinphoneCall;

final class StatusInCallFragmentCallTask implements Runnable {
    private final StatusInCallFragment$2 callback;
    private final LinphoneCall call;

    private StatusInCallFragmentCallTask(StatusInCallFragment$2 callback, LinphoneCall call) {
        this.callback = callback;
        this.call = call;
    }

    public static Runnable create(StatusInCallFragment$2 callback, LinphoneCall call) {
        return new StatusInCallFragmentCallTask(callback, call);
    }

    @Override
    public void run() {
        StatusInCallFragment$2.processCall(callback, call);
    }
}
