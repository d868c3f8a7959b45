/*
 * A single-method callback that takes no arguments and returns nothing.
 */
package com.ixderia.securechat;

public interface AccountListener {
  void invoke();
}
