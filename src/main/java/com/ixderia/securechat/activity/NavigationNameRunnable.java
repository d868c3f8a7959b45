/*
 * Runnable that calls NavigationActivity.lambda$formatTitle$3 with the activity and a name string,
 * both fixed when the Runnable is created. The call runs on whichever thread executes run().
 */
package com.ixderia.securechat.activity;

final class NavigationNameRunnable implements Runnable {
    private final NavigationActivity arg$1;
    private final String arg$2;

    private NavigationNameRunnable(NavigationActivity navigationActivity, String name) {
        this.arg$1 = navigationActivity;
        this.arg$2 = name;
    }

    public static Runnable lambdaFactory$(NavigationActivity navigationActivity, String name) {
        return new NavigationNameRunnable(navigationActivity, name);
    }

    @Override
    public void run() {
        NavigationActivity.lambda$formatTitle$3(this.arg$1, this.arg$2);
    }
}
