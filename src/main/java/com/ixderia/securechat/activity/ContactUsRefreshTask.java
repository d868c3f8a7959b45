/*
 * Runnable holding one ContactUsActivity whose run calls the activity's refreshList, letting a
 * list refresh be posted or scheduled as a task.
 */
package com.ixderia.securechat.activity;

final class ContactUsRefreshTask implements Runnable
{
    private final ContactUsActivity activity;

    private ContactUsRefreshTask (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create (ContactUsActivity activity)
    {
        return new ContactUsRefreshTask(activity);
    }

    @Override
    public void run ()
    {
        this.activity.refreshList();
    }
}
