/*
 * Focus-change listener bound to one ContactUsActivity; every gain or loss of focus forwards the
 * activity, the view and the new focus state to a static ContactUsActivity handler.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class ContactUsFocusListener implements View.OnFocusChangeListener
{
    private final ContactUsActivity activity;

    private ContactUsFocusListener (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create (ContactUsActivity activity)
    {
        return new ContactUsFocusListener(activity);
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus)
    {
        ContactUsActivity.handleFocusChange(this.activity, v, hasFocus);
    }
}
