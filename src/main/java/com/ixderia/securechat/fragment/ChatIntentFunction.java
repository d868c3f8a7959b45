/*
 * Stateless java8.util Function that casts its input to Intent and returns the result of
 * ChatFragment.lambda$acceptMediaIntent$3 for it.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;

import java8.util.function.Function;

final class ChatIntentFunction implements Function {
  /**
   * With no fields, one shared instance serves every caller.
   */
  private static final ChatIntentFunction INSTANCE = new ChatIntentFunction();
  
  private ChatIntentFunction() {}
  
  public static Function create()
  {
    return INSTANCE;
  }
  
  @Override
  public Object apply(Object value)
  {
    return ChatFragment.lambda$acceptMediaIntent$3((Intent)value);
  }
}
