/*
 * RxJava action that binds an owner, a contact, a flag and a name at creation. For each emitted
 * value, it casts the value to String and forwards it, with the bound values, to
 * AsmackModel.onResult.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

import rx.functions.Action1;

final class ResultConsumer implements Action1 {
    private final AsmackModel owner;
    private final Contact event;
    private final boolean flag;
    private final String name;

    private ResultConsumer(final AsmackModel owner, final Contact event, final boolean flag, final String name) {
        this.owner = owner;
        this.event = event;
        this.flag = flag;
        this.name = name;
    }

    public static Action1 create(final AsmackModel owner, final Contact event, final boolean flag, final String name) {
        return new ResultConsumer(owner, event, flag, name);
    }

    @Override
    public void call(Object o) {
        // A non-String emission throws ClassCastException here, before onResult runs.
        AsmackModel.onResult(owner, event, flag, name, (String) o);
    }
}
