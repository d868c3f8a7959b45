/*
 * RxJava mapping function bound to a ChatService that casts each emitted value to a String id and
 * returns getContactById for it, behaving the same as ForwardMessageContactFunc.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

import com.ixderia.securechat.connection.ChatService;

final class ForwardMessageContactMapper implements Func1
{
    private final ChatService repository;

    private ForwardMessageContactMapper (ChatService repository)
    {
        this.repository = repository;
    }

    public static Func1 create (ChatService repository)
    {
        return new ForwardMessageContactMapper(repository);
    }

    @Override
    public Object call (Object o)
    {
        return this.repository.getContactById((String)o);
    }
}
