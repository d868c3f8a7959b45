/*
 * Callable that runs loadContact on the captured fragment only when call is invoked, on the
 * invoking thread. Its call declares no checked exception.
 */
package com.ixderia.securechat.fragment;

import java.util.concurrent.Callable;

final class ContactEditLoadCallable implements Callable {
  private final ContactEditFragment fragment;

  private ContactEditLoadCallable(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Callable of(ContactEditFragment fragment) {
    return new ContactEditLoadCallable(fragment);
  }

  @Override
  public Object call() {
    return fragment.loadContact();
  }
}
