/*
 * Callable that postpones MediaFolderActivity.lambda$loadItems$5 until call() runs. It captures
 * the activity, a folder string and a list at creation, and the work happens on whichever thread
 * invokes call(). Exceptions from that method propagate out of call().
 */
package com.ixderia.securechat.activity;

import java.util.List;
import java.util.concurrent.Callable;

final class MediaFolderCallableLoader implements Callable {
    private final MediaFolderActivity arg$1;
    private final String arg$2;
    /**
     * Only the list reference is stored. Changes the caller makes to that list before call() runs
     * are therefore seen by lambda$loadItems$5.
     */
    private final List arg$3;

    private MediaFolderCallableLoader(MediaFolderActivity mediaFolderActivity, String folder, List items) {
        this.arg$1 = mediaFolderActivity;
        this.arg$2 = folder;
        this.arg$3 = items;
    }

    public static Callable lambdaFactory$(MediaFolderActivity mediaFolderActivity, String folder, List items) {
        return new MediaFolderCallableLoader(mediaFolderActivity, folder, items);
    }

    @Override
    public Object call() throws Exception {
        return MediaFolderActivity.lambda$loadItems$5(this.arg$1, this.arg$2, this.arg$3);
    }
}
