/*
 * RxJava mapping function that fixes an activity, a query and an array of names when created, then
 * for each emitted String calls ContactUsActivity.filterNames with those three values plus that
 * string and returns the result.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class ContactUsStringListMapper implements Func1
{
    private final ContactUsActivity activity;
    private final String query;
    /**
     * Only the array reference is stored, so later changes the caller makes to its elements are
     * seen by every subsequent call.
     */
    private final String[] names;

    private ContactUsStringListMapper (ContactUsActivity activity, String query, String[] names)
    {
        this.activity = activity;
        this.query = query;
        this.names = names;
    }

    public static Func1 create (ContactUsActivity activity, String query, String[] names)
    {
        return new ContactUsStringListMapper(activity, query, names);
    }

    @Override
    public Object call (Object o)
    {
        return ContactUsActivity.filterNames(this.activity, this.query, this.names, (String)o);
    }
}
