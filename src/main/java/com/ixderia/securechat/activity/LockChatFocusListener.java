/*
 * Focus-change listener bound to one LockChatActivity; each focus gain or loss forwards the
 * activity, the view and the new focus state to the static LockChatActivity.handleFocusChange.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class LockChatFocusListener implements View.OnFocusChangeListener
{
    private final LockChatActivity activity;

    private LockChatFocusListener (LockChatActivity activity)
    {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create (LockChatActivity activity)
    {
        return new LockChatFocusListener(activity);
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus)
    {
        LockChatActivity.handleFocusChange(this.activity, v, hasFocus);
    }
}
