/*
 * View click listener bound to one EditMyAccountActivity that forwards each click, together with
 * the activity and the clicked view, to the static EditMyAccountActivity.handleClick, so one
 * listener can be shared by several views.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class EditMyAccountClickListener implements View.OnClickListener
{
    private final EditMyAccountActivity activity;

    private EditMyAccountClickListener (EditMyAccountActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnClickListener create (EditMyAccountActivity activity)
    {
        return new EditMyAccountClickListener(activity);
    }

    @Override
    public void onClick (View v)
    {
        EditMyAccountActivity.handleClick(this.activity, v);
    }
}
