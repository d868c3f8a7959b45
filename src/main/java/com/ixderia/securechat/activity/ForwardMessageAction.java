/*
 * RxJava action that binds a jid string and a ChatService at creation, then for each emitted
 * Contact calls ForwardMessageActivity.forward with those two values and the contact.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;

final class ForwardMessageAction implements Action1
{
    private final String jid;
    private final ChatService repository;

    private ForwardMessageAction (String jid, ChatService repository)
    {
        this.jid = jid;
        this.repository = repository;
    }

    public static Action1 create (String jid, ChatService repository)
    {
        return new ForwardMessageAction(jid, repository);
    }

    @Override
    public void call (Object o)
    {
        ForwardMessageActivity.forward(this.jid, this.repository, (Contact)o);
    }
}
