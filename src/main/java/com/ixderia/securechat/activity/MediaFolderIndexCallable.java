/*
 * Callable that fixes an activity and an item position at creation and, when called, returns
 * MediaFolderActivity.getItemAt for them, so the lookup runs on whichever thread executes the
 * callable.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class MediaFolderIndexCallable implements Callable
{
    private final MediaFolderActivity activity;
    private final int position;

    private MediaFolderIndexCallable (MediaFolderActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    public static Callable create (MediaFolderActivity activity, int position)
    {
        return new MediaFolderIndexCallable(activity, position);
    }

    /**
     * Exceptions thrown by getItemAt pass out of call unchanged.
     */
    @Override
    public Object call ()
        throws Exception
    {
        return MediaFolderActivity.getItemAt(this.activity, this.position);
    }
}
