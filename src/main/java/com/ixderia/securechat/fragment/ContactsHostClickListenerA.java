/*
 * Click listener that forwards the clicked View and the captured ContactsHostFragment to
 * ContactsHostFragment.onCreateGroupClicked. Each call to of creates a new instance bound to one
 * fragment.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactsHostClickListenerA implements View.OnClickListener {
  private final ContactsHostFragment fragment;

  private ContactsHostClickListenerA(ContactsHostFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactsHostFragment fragment) {
    return new ContactsHostClickListenerA(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactsHostFragment.onCreateGroupClicked(fragment, view);
  }
}
