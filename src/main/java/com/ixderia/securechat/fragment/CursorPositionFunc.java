/*
 * Stateless Rx Func1 that maps each Cursor to its current row position, boxed as an Integer.
 */
package com.ixderia.securechat.fragment;

import android.database.Cursor;

import rx.functions.Func1;

final class CursorPositionFunc implements Func1 {
  private static final CursorPositionFunc INSTANCE = new CursorPositionFunc();
  
  private CursorPositionFunc() {}
  
  public static Func1 instance()
  {
    return INSTANCE;
  }
  
  @Override
  public Object call(Object value)
  {
    // getPosition is -1 before the first row, so a cursor that has not been moved maps to -1.
    return Integer.valueOf(((Cursor)value).getPosition());
  }
}
