/*
 * Action1 that applies each emitted Boolean to the captured ContactEditFragment through
 * setEnabled, so a stream of flags drives the fragment's enabled state.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ContactEditEnabledAction implements Action1 {
  private final ContactEditFragment fragment;

  private ContactEditEnabledAction(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 of(ContactEditFragment fragment) {
    return new ContactEditEnabledAction(fragment);
  }

  @Override
  public void call(Object o) {
    fragment.setEnabled((Boolean) o);
  }
}
