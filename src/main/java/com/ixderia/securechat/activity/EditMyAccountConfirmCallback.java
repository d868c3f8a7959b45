/*
 * ConfirmDialog callback bound to one EditMyAccountActivity; when its call runs, it invokes
 * EditMyAccountActivity.confirmSave for that activity, and it carries no other state or arguments.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.dialog.ConfirmDialog;

final class EditMyAccountConfirmCallback implements ConfirmDialog.Callback
{
    private final EditMyAccountActivity activity;

    private EditMyAccountConfirmCallback (EditMyAccountActivity activity)
    {
        this.activity = activity;
    }

    public static ConfirmDialog.Callback create (EditMyAccountActivity activity)
    {
        return new EditMyAccountConfirmCallback(activity);
    }

    @Override
    public void call ()
    {
        EditMyAccountActivity.confirmSave(this.activity);
    }
}
