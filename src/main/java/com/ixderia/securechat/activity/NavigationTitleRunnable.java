/*
 * Runnable that calls NavigationActivity.lambda$formatTitle$5 with the activity and a title string
 * captured at creation. The title therefore reflects the value at the moment the Runnable was
 * built, not when it runs.
 */
package com.ixderia.securechat.activity;

final class NavigationTitleRunnable implements Runnable {
    private final NavigationActivity arg$1;
    private final String arg$2;

    private NavigationTitleRunnable(NavigationActivity navigationActivity, String title) {
        this.arg$1 = navigationActivity;
        this.arg$2 = title;
    }

    public static Runnable lambdaFactory$(NavigationActivity navigationActivity, String title) {
        return new NavigationTitleRunnable(navigationActivity, title);
    }

    @Override
    public void run() {
        NavigationActivity.lambda$formatTitle$5(this.arg$1, this.arg$2);
    }
}
