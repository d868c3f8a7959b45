/*
 * Runnable that calls NavigationActivity.lambda$formatTitle$1 with the activity and an int
 * captured at creation. The int is copied when the Runnable is built, so later changes in the
 * caller do not reach it.
 */
package com.ixderia.securechat.activity;

final class NavigationIndexRunnable implements Runnable {
    private final NavigationActivity arg$1;
    private final int arg$2;

    private NavigationIndexRunnable(NavigationActivity navigationActivity, int index) {
        this.arg$1 = navigationActivity;
        this.arg$2 = index;
    }

    public static Runnable lambdaFactory$(NavigationActivity navigationActivity, int index) {
        return new NavigationIndexRunnable(navigationActivity, index);
    }

    @Override
    public void run() {
        NavigationActivity.lambda$formatTitle$1(this.arg$1, this.arg$2);
    }
}
