/*
 * Shared click listener with no captured state that passes the clicked View to
 * ContactsAllFragment.onAddClicked. One instance can serve any number of views.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactsAllClickListener implements View.OnClickListener {
  private static final ContactsAllClickListener instance = new ContactsAllClickListener();

  private ContactsAllClickListener() {
  }

  public static View.OnClickListener instance() {
    return instance;
  }

  @Override
  public void onClick(View view) {
    ContactsAllFragment.onAddClicked(view);
  }
}
