/*
 * Click listener that passes the clicked View and the captured ContactsHostFragment to
 * ContactsHostFragment.onSearchClicked. The fragment reference is fixed for the listener's life.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactsHostClickListenerD implements View.OnClickListener {
  private final ContactsHostFragment fragment;

  private ContactsHostClickListenerD(ContactsHostFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactsHostFragment fragment) {
    return new ContactsHostClickListenerD(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactsHostFragment.onSearchClicked(fragment, view);
  }
}
