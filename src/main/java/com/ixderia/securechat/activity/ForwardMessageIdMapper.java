/*
 * Shared stateless RxJava mapping function that casts each emitted value to a Contact and returns
 * ForwardMessageActivity.toId for that contact.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

import com.ixderia.securechat.contact.Contact;

final class ForwardMessageIdMapper implements Func1
{
    private final static ForwardMessageIdMapper INSTANCE = new ForwardMessageIdMapper();

    private ForwardMessageIdMapper () { }

    public static Func1 instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object call (Object o)
    {
        return ForwardMessageActivity.toId((Contact)o);
    }
}
