/*
 * Click listener that passes the clicked View and the captured ContactEditFragment to
 * ContactEditFragment.onPhotoClicked. The fragment reference stays reachable as long as this
 * listener is registered.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactEditClickListenerC implements View.OnClickListener {

  private final ContactEditFragment fragment;

  private ContactEditClickListenerC(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactEditFragment fragment) {
    return new ContactEditClickListenerC(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactEditFragment.onPhotoClicked(fragment, view);
  }
}
