/*
 * Runnable that calls the static NavigationActivity.update with the activity captured at creation.
 * It runs on whichever thread executes run().
 */
package com.ixderia.securechat.activity;

final class NavigationUpdateRunnable implements Runnable {
    private final NavigationActivity arg$1;

    private NavigationUpdateRunnable(NavigationActivity navigationActivity) {
        this.arg$1 = navigationActivity;
    }

    public static Runnable lambdaFactory$(NavigationActivity navigationActivity) {
        return new NavigationUpdateRunnable(navigationActivity);
    }

    @Override
    public void run() {
        NavigationActivity.update(this.arg$1);
    }
}
