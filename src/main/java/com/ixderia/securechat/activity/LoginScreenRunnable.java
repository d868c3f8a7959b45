/*
 * Runnable bound to one LoginScreenActivity whose run calls showProgress, so showing progress can
 * be posted or delayed as a task.
 */
package com.ixderia.securechat.activity;

final class LoginScreenRunnable implements Runnable
{
    private final LoginScreenActivity activity;

    private LoginScreenRunnable (LoginScreenActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create (LoginScreenActivity activity)
    {
        return new LoginScreenRunnable(activity);
    }

    @Override
    public void run ()
    {
        this.activity.showProgress();
    }
}
