package com.ixderia.securechat.traffic;

import android.content.Context;

import biz.calnovan.Logger;

/**
 * Logs the network traffic since the previous report: this app's bytes received and sent, and the
 * device's. The first report only takes the starting point.
 */
public class TrafficReporter {

    private static TrafficTracker previous;

    private final Context context;

    public TrafficReporter(Context context) {
        this.context = context;
    }

    public void report() {
        TrafficTracker current = new TrafficTracker(context);
        TrafficTracker last;
        synchronized (TrafficReporter.class) {
            last = previous;
            previous = current;
        }
        if (last == null) {
            return;
        }
        int uid = context.getApplicationInfo().uid;
        TrafficSnapshot now = current.uidSnapshots.get(uid);
        TrafficSnapshot before = last.uidSnapshots.get(uid);
        long appRx = now == null || before == null ? 0 : now.rxBytes - before.rxBytes;
        long appTx = now == null || before == null ? 0 : now.txBytes - before.txBytes;
        Logger.debug("traffic: app rx=%d tx=%d ; device rx=%d tx=%d", appRx, appTx,
                current.totalRxBytes - last.totalRxBytes, current.totalTxBytes - last.totalTxBytes);
    }
}
