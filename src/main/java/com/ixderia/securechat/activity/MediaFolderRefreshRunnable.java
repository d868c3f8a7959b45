/*
 * Runnable that calls MediaFolderActivity.lambda$refresh$7 for the activity captured at creation.
 * It holds that activity until the Runnable itself is dropped by whoever posted it.
 */
package com.ixderia.securechat.activity;

final class MediaFolderRefreshRunnable implements Runnable {
    private final MediaFolderActivity arg$1;

    private MediaFolderRefreshRunnable(MediaFolderActivity mediaFolderActivity) {
        this.arg$1 = mediaFolderActivity;
    }

    public static Runnable lambdaFactory$(MediaFolderActivity mediaFolderActivity) {
        return new MediaFolderRefreshRunnable(mediaFolderActivity);
    }

    @Override
    public void run() {
        MediaFolderActivity.lambda$refresh$7(this.arg$1);
    }
}
