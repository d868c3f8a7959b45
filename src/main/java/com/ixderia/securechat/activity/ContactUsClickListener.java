/*
 * View click listener bound to one ContactUsActivity; each click calls that activity's handleClick
 * with the clicked view, leaving the handler to tell views apart by that argument.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class ContactUsClickListener implements View.OnClickListener
{
    private final ContactUsActivity activity;

    private ContactUsClickListener (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnClickListener create (ContactUsActivity activity)
    {
        return new ContactUsClickListener(activity);
    }

    @Override
    public void onClick (View v)
    {
        this.activity.handleClick(v);
    }
}
