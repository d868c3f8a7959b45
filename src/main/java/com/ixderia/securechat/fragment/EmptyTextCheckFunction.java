/*
 * Shared stateless Function that returns a Boolean. It is true when the CharSequence is null or
 * has length zero, so a single space gives false.
 */
package com.ixderia.securechat.fragment;

import android.text.TextUtils;

import java8.util.function.Function;

final class EmptyTextCheckFunction implements Function {
  private static final EmptyTextCheckFunction instance = new EmptyTextCheckFunction();

  private EmptyTextCheckFunction() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return TextUtils.isEmpty((CharSequence) o);
  }
}
