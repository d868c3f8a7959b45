/*
 * Func1 that maps each emitted Boolean to the result of ContactEditFragment.filterContact for the
 * captured fragment and Contact. The same Contact, fixed at creation, is reused for every item.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.contacts3.Contact;

import rx.functions.Func1;

final class ContactEditFilterFunc implements Func1 {
  private final ContactEditFragment fragment;
  private final Contact contact;

  private ContactEditFilterFunc(ContactEditFragment fragment, Contact contact) {
    this.fragment = fragment;
    this.contact = contact;
  }

  public static Func1 of(ContactEditFragment fragment, Contact contact) {
    return new ContactEditFilterFunc(fragment, contact);
  }

  @Override
  public Object call(Object o) {
    return ContactEditFragment.filterContact(fragment, contact, (Boolean) o);
  }
}
