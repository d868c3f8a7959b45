/*
 * RxJava mapping function that binds an activity, a query and a type string at creation, then
 * casts each emitted value to a raw ArrayList and returns ContactUsActivity.queryUris for the
 * bound values and that list.
 */
package com.ixderia.securechat.activity;

import java.util.ArrayList;

import rx.functions.Func1;

final class ContactUsUriListMapper implements Func1
{
    private final ContactUsActivity activity;
    private final String query;
    private final String type;

    private ContactUsUriListMapper (ContactUsActivity activity, String query, String type)
    {
        this.activity = activity;
        this.query = query;
        this.type = type;
    }

    public static Func1 create (ContactUsActivity activity, String query, String type)
    {
        return new ContactUsUriListMapper(activity, query, type);
    }

    @Override
    public Object call (Object o)
    {
        return ContactUsActivity.queryUris(this.activity, this.query, this.type, (ArrayList)o);
    }
}
