/*
 * View click listener bound to one EditMyAccountActivity; each click passes the activity and the
 * clicked view to the static EditMyAccountActivity.handleSave, kept apart from
 * EditMyAccountClickListener's handleClick path.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class EditMyAccountSaveClickListener implements View.OnClickListener
{
    private final EditMyAccountActivity activity;

    private EditMyAccountSaveClickListener (EditMyAccountActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnClickListener create (EditMyAccountActivity activity)
    {
        return new EditMyAccountSaveClickListener(activity);
    }

    @Override
    public void onClick (View v)
    {
        EditMyAccountActivity.handleSave(this.activity, v);
    }
}
