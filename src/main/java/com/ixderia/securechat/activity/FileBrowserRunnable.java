/*
 * Runnable bound to one FileBrowserActivity whose run calls the static FileBrowserActivity.refresh
 * with that activity, so a refresh can be queued and executed later.
 */
package com.ixderia.securechat.activity;

final class FileBrowserRunnable implements Runnable
{
    private final FileBrowserActivity activity;

    private FileBrowserRunnable (FileBrowserActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create (FileBrowserActivity activity)
    {
        return new FileBrowserRunnable(activity);
    }

    @Override
    public void run ()
    {
        FileBrowserActivity.refresh(this.activity);
    }
}
