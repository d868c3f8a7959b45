/*
 * RxJava action bound to one MediaFolderActivity that casts each emitted object to Throwable and
 * passes it, with the activity, to MediaFolderActivity.handleFailure.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderFailureAction implements Action1
{
    private final MediaFolderActivity activity;

    private MediaFolderFailureAction (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (MediaFolderActivity activity)
    {
        return new MediaFolderFailureAction(activity);
    }

    @Override
    public void call (Object o)
    {
        MediaFolderActivity.handleFailure(this.activity, (Throwable)o);
    }
}
