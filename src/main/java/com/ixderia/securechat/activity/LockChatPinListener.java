/*
 * PinKeyboardView confirm listener that calls unlock on the LockChatActivity captured at creation
 * whenever onConfirm fires; it passes no arguments to unlock.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.widget.PinKeyboardView;

final class LockChatPinListener implements PinKeyboardView.ConfirmListener
{
    private final LockChatActivity activity;

    private LockChatPinListener (LockChatActivity activity)
    {
        this.activity = activity;
    }

    public static PinKeyboardView.ConfirmListener create (LockChatActivity activity)
    {
        return new LockChatPinListener(activity);
    }

    @Override
    public void onConfirm ()
    {
        this.activity.unlock();
    }
}
