/*
 * RxJava mapping function bound to a ChatService that casts each emitted value to a String id and
 * returns the service's getContactById result, turning a stream of ids into contacts.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

import com.ixderia.securechat.connection.ChatService;

final class ForwardMessageContactFunc implements Func1
{
    private final ChatService repository;

    private ForwardMessageContactFunc (ChatService repository)
    {
        this.repository = repository;
    }

    public static Func1 create (ChatService repository)
    {
        return new ForwardMessageContactFunc(repository);
    }

    @Override
    public Object call (Object o)
    {
        return this.repository.getContactById((String)o);
    }
}
