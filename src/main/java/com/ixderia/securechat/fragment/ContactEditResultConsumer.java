/*
 * java8 Consumer that passes each accepted PostalAddress, together with the captured fragment, to
 * ContactEditFragment.handleResult. A value of any other type throws ClassCastException at the
 * cast.
 */
package com.ixderia.securechat.fragment;

import java8.util.function.Consumer;

import com.ixderia.securechat.contacts3.PostalAddress;

final class ContactEditResultConsumer implements Consumer {
  private final ContactEditFragment fragment;

  private ContactEditResultConsumer(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer of(ContactEditFragment fragment) {
    return new ContactEditResultConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    ContactEditFragment.handleResult(fragment, (PostalAddress) o);
  }
}
