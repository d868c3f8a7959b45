/*
 * Dialog click listener that remembers a list position given at creation; each click forwards the
 * activity, that position, the dialog and the chosen index to MediaFolderActivity.handleItemClick,
 * so the handler learns both the item and the choice.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class MediaFolderItemClickListener implements DialogInterface.OnClickListener
{
    private final MediaFolderActivity activity;
    /**
     * Fixed when the listener is built, so each position needs its own listener instance.
     */
    private final int position;

    private MediaFolderItemClickListener (MediaFolderActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    public static DialogInterface.OnClickListener create (MediaFolderActivity activity, int position)
    {
        return new MediaFolderItemClickListener(activity, position);
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        MediaFolderActivity.handleItemClick(this.activity, this.position, dialog, which);
    }
}
