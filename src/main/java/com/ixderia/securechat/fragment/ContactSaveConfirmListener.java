/*
 * ConfirmDialog callback that, when invoked, passes the ContactCallback owner and the Contact
 * captured at creation to ChatFragment.ContactCallback.onConfirm. It reads no dialog state, so
 * only those two values shape the outcome.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.dialog.ConfirmDialog;

final class ContactSaveConfirmListener implements ConfirmDialog.Callback {
  private final Contact contact;
  private final ChatFragment.ContactCallback owner;

  private ContactSaveConfirmListener(ChatFragment.ContactCallback owner, Contact contact) {
    this.owner = owner;
    this.contact = contact;
  }

  public static ConfirmDialog.Callback of(ChatFragment.ContactCallback owner, Contact contact) {
    return new ContactSaveConfirmListener(owner, contact);
  }

  @Override
  public void call() {
    ChatFragment.ContactCallback.onConfirm(owner, contact);
  }
}
