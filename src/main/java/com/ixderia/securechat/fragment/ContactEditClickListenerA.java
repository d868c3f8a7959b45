/*
 * Click listener that forwards the clicked View and the captured ContactEditFragment to
 * ContactEditFragment.onSaveClicked. Holding the fragment keeps it reachable while the view keeps
 * this listener.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactEditClickListenerA implements View.OnClickListener {

  private final ContactEditFragment fragment;

  private ContactEditClickListenerA(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactEditFragment fragment) {
    return new ContactEditClickListenerA(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactEditFragment.onSaveClicked(fragment, view);
  }
}
