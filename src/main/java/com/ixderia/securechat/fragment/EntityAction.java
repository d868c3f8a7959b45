/*
 * Shared stateless Action1 that casts each emitted item to Contact and passes it to the static
 * ChatFragment.handleContact; no fragment instance is involved.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.contacts3.Contact;

import rx.functions.Action1;

final class EntityAction implements Action1 {

    private static final EntityAction instance = new EntityAction();

    private EntityAction() {

    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        ChatFragment.handleContact((Contact) o);
    }
}
