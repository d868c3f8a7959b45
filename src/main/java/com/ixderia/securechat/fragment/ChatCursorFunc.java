/*
 * An untyped Rx Func1 that casts each incoming value to Cursor and returns whatever
 * ChatFragment.lambda$query$37 produces for it.
 */
package com.ixderia.securechat.fragment;

import android.database.Cursor;

import rx.functions.Func1;

final class ChatCursorFunc implements Func1 {
  private final ChatFragment fragment;
  
  private ChatCursorFunc(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Func1 create(ChatFragment fragment)
  {
    return new ChatCursorFunc(fragment);
  }
  
  @Override
  public Object call(Object value)
  {
    // A value that is neither null nor a Cursor throws ClassCastException here, before the handler
    // runs.
    return ChatFragment.lambda$query$37(this.fragment, (Cursor)value);
  }
}
