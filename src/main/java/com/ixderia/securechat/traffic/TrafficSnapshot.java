/*
 * Captures transmit and receive byte counters from TrafficStats at construction. The no-argument
 * form records device-wide totals. The two-argument form records one UID's counters alongside the
 * device totals, tagged with a package name.
 */
package com.ixderia.securechat.traffic;

import android.net.TrafficStats;

public class TrafficSnapshot {

    String tag ;
    long totalRxBytes ;
    long totalTxBytes ;
    long rxBytes ;
    long txBytes ;

    TrafficSnapshot() {
        tag = null ;
        txBytes = TrafficStats.getTotalTxBytes();
        rxBytes = TrafficStats.getTotalRxBytes();
        totalRxBytes = 0 ;
        totalTxBytes = 0 ;
        totalRxBytes = rxBytes ;
        totalTxBytes = txBytes ;
    }

    TrafficSnapshot(int uid, String packageName) {
        txBytes = TrafficStats.getUidTxBytes(uid);
        rxBytes = TrafficStats.getUidRxBytes(uid);
        totalRxBytes = TrafficStats.getTotalRxBytes();
        totalTxBytes = TrafficStats.getTotalTxBytes();
        tag = packageName;
    }

}
