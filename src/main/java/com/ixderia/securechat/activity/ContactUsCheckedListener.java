/*
 * Checked-change listener for compound buttons such as check boxes or switches; each change
 * forwards the bound ContactUsActivity, the button and its new checked state to a static
 * ContactUsActivity handler, so one activity can serve several buttons.
 */
package com.ixderia.securechat.activity;

import android.widget.CompoundButton;

final class ContactUsCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    private final ContactUsActivity activity;

    private ContactUsCheckedListener (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create (ContactUsActivity activity)
    {
        return new ContactUsCheckedListener(activity);
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
    {
        ContactUsActivity.handleCheckedChange(this.activity, buttonView, isChecked);
    }
}
