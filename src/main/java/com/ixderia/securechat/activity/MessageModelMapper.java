/*
 * Shared stateless java8 Function that casts its input to a Contact and returns that contact's
 * getSortName value.
 */
package com.ixderia.securechat.activity;

import java8.util.function.Function;

import com.ixderia.securechat.contact.Contact;

final class MessageModelMapper implements Function
{
    private final static MessageModelMapper INSTANCE = new MessageModelMapper();

    private MessageModelMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return ((Contact)t).getSortName();
    }
}
