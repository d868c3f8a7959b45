/*
 * Click listener that routes the clicked View and the captured ContactEditFragment to
 * ContactEditFragment.onCallClicked. Each call to of returns a new listener tied to that one
 * fragment.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactEditClickListenerD implements View.OnClickListener {

  private final ContactEditFragment fragment;

  private ContactEditClickListenerD(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactEditFragment fragment) {
    return new ContactEditClickListenerD(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactEditFragment.onCallClicked(fragment, view);
  }
}
