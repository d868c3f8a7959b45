/*
 * Click listener that routes the clicked View and the captured ContactsHostFragment to
 * ContactsHostFragment.onRecentClicked. Each call to of returns a separate listener.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactsHostClickListenerC implements View.OnClickListener {
  private final ContactsHostFragment fragment;

  private ContactsHostClickListenerC(ContactsHostFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactsHostFragment fragment) {
    return new ContactsHostClickListenerC(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactsHostFragment.onRecentClicked(fragment, view);
  }
}
