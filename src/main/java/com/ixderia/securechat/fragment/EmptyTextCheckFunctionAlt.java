/*
 * Shared stateless Function using TextUtils.isEmpty. For example, an empty string and null both
 * map to true, while "a" or " " map to false.
 */
package com.ixderia.securechat.fragment;

import android.text.TextUtils;

import java8.util.function.Function;

final class EmptyTextCheckFunctionAlt implements Function {
  private static final EmptyTextCheckFunctionAlt instance = new EmptyTextCheckFunctionAlt();

  private EmptyTextCheckFunctionAlt() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return TextUtils.isEmpty((CharSequence) o);
  }
}
