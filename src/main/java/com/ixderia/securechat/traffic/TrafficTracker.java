/*
 * At construction, captures a device-wide traffic snapshot, then one snapshot per distinct UID
 * among the installed applications, and finally the current device totals.
 */
package com.ixderia.securechat.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TrafficTracker {

    /* A snapshot of the current stats */
    TrafficSnapshot totalSnapshot = null ;

    /* Key is the UID */
    HashMap<Integer, TrafficSnapshot> uidSnapshots = new HashMap<>();

    long totalRxBytes ;
    long totalTxBytes ;

    TrafficTracker(final Context context) {

        PackageManager packageManager = context.getPackageManager();

        totalSnapshot = new TrafficSnapshot();

        List<ApplicationInfo> appList = packageManager.getInstalledApplications(0);

        // Packages that share a UID collapse into one entry, and the last one put wins, so each
        // UID gets a single snapshot tagged with that package.
        HashMap<Integer, String> uidPackages = new HashMap<>();
        for (ApplicationInfo app : appList) {
            // Map of UID to package name
            uidPackages.put(app.uid, app.packageName);
        }
        Set<Integer> keys = uidPackages.keySet();
        for (int key : keys) {
            uidSnapshots.put(key, new TrafficSnapshot(key, uidPackages.get(key)));
        }

        // These totals are read after all per-UID snapshots, so they can be later and larger than
        // the ones held in totalSnapshot.
        totalRxBytes = TrafficStats.getTotalRxBytes();
        totalTxBytes = TrafficStats.getTotalTxBytes();
    }

}
