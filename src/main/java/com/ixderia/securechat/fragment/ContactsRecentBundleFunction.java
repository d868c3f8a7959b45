/*
 * Shared stateless Function that maps a Bundle to whatever ContactsRecentFragment.buildQuery
 * returns for it. Any non-Bundle input throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;

import java8.util.function.Function;

final class ContactsRecentBundleFunction implements Function {
  private static final ContactsRecentBundleFunction instance = new ContactsRecentBundleFunction();

  private ContactsRecentBundleFunction() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return ContactsRecentFragment.buildQuery((Bundle) o);
  }
}
