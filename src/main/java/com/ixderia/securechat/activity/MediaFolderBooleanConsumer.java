/*
 * Rx Action1 that forwards each Boolean result to MediaFolderActivity.lambda$null$2, together with
 * the MediaFolderActivity captured at creation. All handling happens in that method; this class
 * only binds the activity.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderBooleanConsumer implements Action1 {
    private final MediaFolderActivity arg$1;

    private MediaFolderBooleanConsumer(MediaFolderActivity mediaFolderActivity) {
        this.arg$1 = mediaFolderActivity;
    }

    public static Action1 lambdaFactory$(MediaFolderActivity mediaFolderActivity) {
        return new MediaFolderBooleanConsumer(mediaFolderActivity);
    }

    @Override
    public void call(Object result) {
        MediaFolderActivity.lambda$null$2(this.arg$1, (Boolean) result);
    }
}
