/*
 * Shared stateless RxJava mapping function that casts each emitted value to a Contact and returns
 * ForwardMessageActivity.mapMessage for it.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

import com.ixderia.securechat.contact.Contact;

final class ForwardMessageMapper implements Func1
{
    private final static ForwardMessageMapper INSTANCE = new ForwardMessageMapper();

    private ForwardMessageMapper () { }

    public static Func1 instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object call (Object o)
    {
        return ForwardMessageActivity.mapMessage((Contact)o);
    }
}
