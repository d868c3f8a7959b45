/*
 * Callable bound to one MediaFolderActivity whose call returns MediaFolderActivity.loadItems for
 * it, so the load runs on whatever thread executes the callable.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class MediaFolderCallable implements Callable
{
    private final MediaFolderActivity activity;

    private MediaFolderCallable (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static Callable create (MediaFolderActivity activity)
    {
        return new MediaFolderCallable(activity);
    }

    /**
     * Any exception loadItems throws leaves call unchanged and reaches whoever runs the callable.
     */
    @Override
    public Object call ()
        throws Exception
    {
        return MediaFolderActivity.loadItems(this.activity);
    }
}
