/*
 * RxJava action bound to one MediaFolderActivity that casts each emitted object to Throwable and
 * passes it with the activity to MediaFolderActivity.handleSelectError.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderSelectErrorAction implements Action1
{
    private final MediaFolderActivity activity;

    private MediaFolderSelectErrorAction (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (MediaFolderActivity activity)
    {
        return new MediaFolderSelectErrorAction(activity);
    }

    @Override
    public void call (Object o)
    {
        MediaFolderActivity.handleSelectError(this.activity, (Throwable)o);
    }
}
