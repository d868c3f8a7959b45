/*
 * RxJava action bound to one MediaFolderActivity that casts each emitted value to Boolean and
 * passes it with the activity to MediaFolderActivity.handlePermission; a null value passes the
 * cast as null.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderPermissionAction implements Action1
{
    private final MediaFolderActivity activity;

    private MediaFolderPermissionAction (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (MediaFolderActivity activity)
    {
        return new MediaFolderPermissionAction(activity);
    }

    @Override
    public void call (Object o)
    {
        MediaFolderActivity.handlePermission(this.activity, (Boolean)o);
    }
}
