/*
 * Adapts an RxJava one-argument action to a ContactDetailsActivity boolean handler, binding the
 * activity at creation and passing it along with each emitted value.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ContactDetailsBooleanAction implements Action1
{
    private final ContactDetailsActivity activity;

    private ContactDetailsBooleanAction (ContactDetailsActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (ContactDetailsActivity activity)
    {
        return new ContactDetailsBooleanAction(activity);
    }

    /**
     * The value is cast to Boolean, so any other type throws ClassCastException, while a null
     * passes the cast and reaches the handler as null.
     */
    @Override
    public void call (Object o)
    {
        ContactDetailsActivity.handleBoolean(this.activity, (Boolean)o);
    }
}
