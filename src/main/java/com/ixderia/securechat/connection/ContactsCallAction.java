/*
 * RxJava Action1 that casts each emitted item to String and passes it to AsmackModel.processJid,
 * together with the member list and contact captured at creation. An item that is not a String
 * fails with ClassCastException.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

import java.util.List;

import rx.functions.Action1;

final class ContactsCallAction implements Action1 {

    private final List          members;
    private final Contact       contact;
    private ContactsCallAction(final List              members,
                               final Contact contact) {
        this.members = members;
        this.contact = contact;
    }

    public static Action1 create(final List              members,
                                 final Contact contact) {
        return new ContactsCallAction(members, contact);
    }

    @Override
    public void call(final Object grouping) {
        AsmackModel.processJid(members, contact, (String) grouping);
    }
}
