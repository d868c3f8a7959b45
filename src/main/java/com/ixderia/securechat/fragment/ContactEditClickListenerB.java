/*
 * Click listener that hands the clicked View and the captured ContactEditFragment to
 * ContactEditFragment.onCancelClicked. Each call to of creates a separate instance bound to one
 * fragment.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactEditClickListenerB implements View.OnClickListener {

  private final ContactEditFragment fragment;

  private ContactEditClickListenerB(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactEditFragment fragment) {
    return new ContactEditClickListenerB(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactEditFragment.onCancelClicked(fragment, view);
  }
}
