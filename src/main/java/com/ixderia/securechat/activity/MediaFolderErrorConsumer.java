/*
 * Rx Action1 error handler that passes each Throwable to MediaFolderActivity.lambda$null$3,
 * together with the MediaFolderActivity captured at creation. A non-Throwable value fails the
 * cast.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderErrorConsumer implements Action1 {
    private final MediaFolderActivity arg$1;

    private MediaFolderErrorConsumer(MediaFolderActivity mediaFolderActivity) {
        this.arg$1 = mediaFolderActivity;
    }

    public static Action1 lambdaFactory$(MediaFolderActivity mediaFolderActivity) {
        return new MediaFolderErrorConsumer(mediaFolderActivity);
    }

    @Override
    public void call(Object error) {
        MediaFolderActivity.lambda$null$3(this.arg$1, (Throwable) error);
    }
}
