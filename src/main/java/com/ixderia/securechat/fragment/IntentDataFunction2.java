/*
 * Shared stateless Function that extracts the data Uri from an Intent. An Intent without data maps
 * to null, and a null Intent throws NullPointerException.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class IntentDataFunction2 implements Function {
  private static final IntentDataFunction2 instance = new IntentDataFunction2();

  private IntentDataFunction2() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return ((Intent) o).getData();
  }
}
