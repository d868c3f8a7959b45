/*
 * Runnable holding one ContactUsActivity whose run simply calls that activity's loadData, so
 * loading can be scheduled now and executed later.
 */
package com.ixderia.securechat.activity;

final class ContactUsLoadTask implements Runnable
{
    private final ContactUsActivity activity;

    private ContactUsLoadTask (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create (ContactUsActivity activity)
    {
        return new ContactUsLoadTask(activity);
    }

    @Override
    public void run ()
    {
        this.activity.loadData();
    }
}
