/*
 * Runnable that calls MediaFolderActivity.lambda$load$4 for the activity captured at creation. The
 * call runs on whichever thread executes it, and runs again each time run() is called.
 */
package com.ixderia.securechat.activity;

final class MediaFolderLoadRunnable implements Runnable {
    private final MediaFolderActivity arg$1;

    private MediaFolderLoadRunnable(MediaFolderActivity mediaFolderActivity) {
        this.arg$1 = mediaFolderActivity;
    }

    public static Runnable lambdaFactory$(MediaFolderActivity mediaFolderActivity) {
        return new MediaFolderLoadRunnable(mediaFolderActivity);
    }

    @Override
    public void run() {
        MediaFolderActivity.lambda$load$4(this.arg$1);
    }
}
