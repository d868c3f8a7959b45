/*
 * Click listener that hands the clicked View and the captured ContactsRecentFragment to
 * ContactsRecentFragment.onRecentItemClicked. Because the View is passed along, one listener can
 * serve several item views of the same fragment.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactsRecentClickListener implements View.OnClickListener {
  private final ContactsRecentFragment fragment;

  private ContactsRecentClickListener(ContactsRecentFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactsRecentFragment fragment) {
    return new ContactsRecentClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactsRecentFragment.onRecentItemClicked(fragment, view);
  }
}
