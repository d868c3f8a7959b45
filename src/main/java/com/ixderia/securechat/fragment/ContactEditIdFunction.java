/*
 * Shared stateless Func1 that maps each Contact to ContactEditFragment.getContactId for that
 * contact. A non-Contact item throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.contacts3.Contact;

import rx.functions.Func1;

final class ContactEditIdFunction implements Func1 {
  private static final ContactEditIdFunction instance = new ContactEditIdFunction();

  private ContactEditIdFunction() {
  }

  public static Func1 instance() {
    return instance;
  }

  @Override
  public Object call(Object o) {
    return ContactEditFragment.getContactId((Contact) o);
  }
}
