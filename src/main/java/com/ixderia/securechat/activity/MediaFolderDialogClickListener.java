/*
 * Dialog click listener bound to one MediaFolderActivity; each click passes the activity, the
 * dialog and the clicked index to MediaFolderActivity.handleDialogClick. Unlike
 * MediaFolderItemClickListener it carries no list position, so only the dialog's own index tells
 * choices apart.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class MediaFolderDialogClickListener implements DialogInterface.OnClickListener
{
    private final MediaFolderActivity activity;

    private MediaFolderDialogClickListener (MediaFolderActivity activity)
    {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create (MediaFolderActivity activity)
    {
        return new MediaFolderDialogClickListener(activity);
    }

    @Override
    public void onClick (DialogInterface dialog, int id)
    {
        MediaFolderActivity.handleDialogClick(this.activity, dialog, id);
    }
}
