/*
 * RxJava action bound to one MediaFolderActivity that casts each emitted value to Boolean and
 * passes it with the activity to MediaFolderActivity.handleRefresh.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderRefreshAction implements Action1
{
    private final MediaFolderActivity activity;

    private MediaFolderRefreshAction (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (MediaFolderActivity activity)
    {
        return new MediaFolderRefreshAction(activity);
    }

    @Override
    public void call (Object o)
    {
        MediaFolderActivity.handleRefresh(this.activity, (Boolean)o);
    }
}
