/*
 * Action1 that passes each Throwable, with the captured ContactEditFragment, to
 * ContactEditFragment.handleError. In contrast, ContactEditLogErrorAction only logs the error.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ContactEditErrorAction implements Action1 {
  private final ContactEditFragment fragment;

  private ContactEditErrorAction(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 of(ContactEditFragment fragment) {
    return new ContactEditErrorAction(fragment);
  }

  @Override
  public void call(Object o) {
    ContactEditFragment.handleError(fragment, (Throwable) o);
  }
}
