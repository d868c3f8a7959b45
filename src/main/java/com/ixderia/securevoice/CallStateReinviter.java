/*
 * A single shared service listener that, once the service reports ready, asks CallManager to
 * renegotiate a call whose streams are running.
 */
package com.ixderia.securevoice;

final class CallStateReinviter implements CoreListener.ServiceListener {
    private static final CallStateReinviter INSTANCE = new CallStateReinviter();

    private CallStateReinviter() {
    }

    public static CoreListener.ServiceListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReady() {
        CallManager.reinviteIfNeeded();
    }
}
