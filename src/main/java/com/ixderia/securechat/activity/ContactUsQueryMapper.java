/*
 * RxJava mapping function bound to one ContactUsActivity that casts each emitted value to a String
 * query and returns whatever the activity's search method returns for that query.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class ContactUsQueryMapper implements Func1
{
    private final ContactUsActivity activity;

    private ContactUsQueryMapper (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static Func1 create (ContactUsActivity activity)
    {
        return new ContactUsQueryMapper(activity);
    }

    @Override
    public Object call (Object o)
    {
        return this.activity.search((String)o);
    }
}
