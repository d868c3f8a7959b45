/*
 * RxJava action bound to one MediaFolderActivity that casts each emitted object to Throwable and
 * passes it, with the activity, to MediaFolderActivity.handleError.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderErrorAction implements Action1
{
    private final MediaFolderActivity activity;

    private MediaFolderErrorAction (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (MediaFolderActivity activity)
    {
        return new MediaFolderErrorAction(activity);
    }

    @Override
    public void call (Object o)
    {
        MediaFolderActivity.handleError(this.activity, (Throwable)o);
    }
}
