/*
 * Callable that binds an activity, a query string and a FolderItem at creation and, when called,
 * returns MediaFolderActivity.loadFolder for all three, so the folder load runs on whatever thread
 * executes it.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

import com.ixderia.securechat.connection.message.FolderItem;

final class MediaFolderLoadCallable implements Callable
{
    private final MediaFolderActivity activity;
    private final String query;
    private final FolderItem folderItem;

    private MediaFolderLoadCallable (MediaFolderActivity activity, String query, FolderItem folderItem)
    {
        this.activity = activity;
        this.query = query;
        this.folderItem = folderItem;
    }

    public static Callable create (MediaFolderActivity activity, String query, FolderItem folderItem)
    {
        return new MediaFolderLoadCallable(activity, query, folderItem);
    }

    /**
     * Checked and unchecked exceptions from loadFolder pass straight out of call to the caller or
     * scheduler running it.
     */
    @Override
    public Object call ()
        throws Exception
    {
        return MediaFolderActivity.loadFolder(this.activity, this.query, this.folderItem);
    }
}
