/*
 * Stateless java8 Function that turns any CharSequence into a String. One shared instance serves
 * every caller.
 */
package com.ixderia.securechat.fragment;

import java8.util.function.Function;

final class CharSequenceToStringFunction implements Function {
  private static final CharSequenceToStringFunction instance = new CharSequenceToStringFunction();

  private CharSequenceToStringFunction() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    // This cast selects the String.valueOf(Object) overload, so a null input yields the text
    // "null". Any input that is not a CharSequence throws ClassCastException.
    return String.valueOf((CharSequence) o);
  }
}
