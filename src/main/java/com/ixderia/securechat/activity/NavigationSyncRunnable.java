/*
 * Runnable that calls the static NavigationActivity.sync with the activity captured at creation.
 * It runs on whichever thread executes run().
 */
package com.ixderia.securechat.activity;

final class NavigationSyncRunnable implements Runnable {
    private final NavigationActivity arg$1;

    private NavigationSyncRunnable(NavigationActivity navigationActivity) {
        this.arg$1 = navigationActivity;
    }

    public static Runnable lambdaFactory$(NavigationActivity navigationActivity) {
        return new NavigationSyncRunnable(navigationActivity);
    }

    @Override
    public void run() {
        NavigationActivity.sync(this.arg$1);
    }
}
