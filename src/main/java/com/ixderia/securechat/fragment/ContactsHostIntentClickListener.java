/*
 * Click listener that carries one Intent chosen at creation. On every click it passes that Intent,
 * the captured fragment and the clicked View to ContactsHostFragment.onIntentClicked, reusing the
 * same Intent object each time.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;
import android.view.View;

final class ContactsHostIntentClickListener implements View.OnClickListener {
  private final Intent intent;
  private final ContactsHostFragment fragment;

  private ContactsHostIntentClickListener(ContactsHostFragment fragment, Intent intent) {
    this.fragment = fragment;
    this.intent = intent;
  }

  public static View.OnClickListener of(ContactsHostFragment fragment, Intent intent) {
    return new ContactsHostIntentClickListener(fragment, intent);
  }

  @Override
  public void onClick(View view) {
    ContactsHostFragment.onIntentClicked(fragment, intent, view);
  }
}
