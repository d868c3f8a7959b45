/*
 * RxJava action bound to one MediaFolderActivity that casts each emitted value to Boolean and
 * passes it with the activity to MediaFolderActivity.handleSelect.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class MediaFolderSelectAction implements Action1
{
    private final MediaFolderActivity activity;

    private MediaFolderSelectAction (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (MediaFolderActivity activity)
    {
        return new MediaFolderSelectAction(activity);
    }

    @Override
    public void call (Object o)
    {
        MediaFolderActivity.handleSelect(this.activity, (Boolean)o);
    }
}
