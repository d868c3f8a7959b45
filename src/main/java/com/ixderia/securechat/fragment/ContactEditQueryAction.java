/*
 * Action1 that hands each emitted String to onQueryChanged on the captured ContactEditFragment. A
 * non-String item fails the cast with ClassCastException.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ContactEditQueryAction implements Action1 {
  private final ContactEditFragment fragment;

  private ContactEditQueryAction(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 of(ContactEditFragment fragment) {
    return new ContactEditQueryAction(fragment);
  }

  @Override
  public void call(Object o) {
    fragment.onQueryChanged((String) o);
  }
}
