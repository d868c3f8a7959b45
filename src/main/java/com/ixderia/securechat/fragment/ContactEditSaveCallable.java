/*
 * Callable that, when invoked, saves the Contact captured at creation through
 * ContactEditFragment.saveContact and returns its result. Every invocation saves that same
 * Contact, and any exception reaches the caller.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.contacts3.Contact;

import java.util.concurrent.Callable;

final class ContactEditSaveCallable implements Callable {
  private final ContactEditFragment fragment;
  private final Contact contact;

  private ContactEditSaveCallable(ContactEditFragment fragment, Contact contact) {
    this.fragment = fragment;
    this.contact = contact;
  }

  public static Callable of(ContactEditFragment fragment, Contact contact) {
    return new ContactEditSaveCallable(fragment, contact);
  }

  @Override
  public Object call() throws Exception {
    return ContactEditFragment.saveContact(fragment, contact);
  }
}
