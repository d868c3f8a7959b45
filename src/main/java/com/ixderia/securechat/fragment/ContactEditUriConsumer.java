/*
 * Consumer that forwards each accepted Uri, with the captured fragment, to
 * ContactEditFragment.onPhotoUri. A null Uri passes the cast unchanged.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import java8.util.function.Consumer;

final class ContactEditUriConsumer implements Consumer {
  private final ContactEditFragment fragment;

  private ContactEditUriConsumer(ContactEditFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer of(ContactEditFragment fragment) {
    return new ContactEditUriConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    ContactEditFragment.onPhotoUri(fragment, (Uri) o);
  }
}
