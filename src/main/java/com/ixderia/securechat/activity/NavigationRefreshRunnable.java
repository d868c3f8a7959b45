/*
 * Runnable that calls NavigationActivity.lambda$refresh$19 for the activity captured at creation.
 * The call runs on whichever thread executes run().
 */
package com.ixderia.securechat.activity;

final class NavigationRefreshRunnable implements Runnable {
    private final NavigationActivity arg$1;

    private NavigationRefreshRunnable(NavigationActivity navigationActivity) {
        this.arg$1 = navigationActivity;
    }

    public static Runnable lambdaFactory$(NavigationActivity navigationActivity) {
        return new NavigationRefreshRunnable(navigationActivity);
    }

    @Override
    public void run() {
        NavigationActivity.lambda$refresh$19(this.arg$1);
    }
}
