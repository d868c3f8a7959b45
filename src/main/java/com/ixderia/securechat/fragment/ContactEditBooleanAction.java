/*
 * Action1 that passes each emitted Boolean, with the captured ContactEditFragment, to
 * ContactEditFragment.handleBoolean.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ContactEditBooleanAction implements Action1 {
  private final ContactEditFragment fragment;

  private ContactEditBooleanAction(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 of(ContactEditFragment fragment) {
    return new ContactEditBooleanAction(fragment);
  }

  @Override
  public void call(Object o) {
    // A non-Boolean item throws ClassCastException here. A null item passes through the cast as
    // null.
    ContactEditFragment.handleBoolean(fragment, (Boolean) o);
  }
}
