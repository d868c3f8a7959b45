/*
 * Packages a deferred AsmackModel.setContactFlag call for one Contact and a single boolean as a
 * Runnable.
 */
package com.ixderia.securechat.connection;

import com.ixderia.securechat.contact.Contact;

final class ContactStateRunnable implements Runnable {

    private final AsmackModel owner;
    private final Contact contact;
    private final boolean flag;

    private ContactStateRunnable(AsmackModel owner, Contact contact, boolean flag) {
        this.owner = owner;
        this.contact = contact;
        this.flag = flag;
    }

    public static Runnable create(AsmackModel owner, Contact contact, boolean flag) {
        return new ContactStateRunnable(owner, contact, flag);
    }

    @Override
    public void run() {
        // The contact reference is the one captured at creation, so changes made to it later are
        // what gets applied.
        AsmackModel.setContactFlag(owner, contact, flag);
    }
}
