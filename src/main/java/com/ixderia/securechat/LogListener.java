/*
 * Singleton Logger.LogListener whose onLog ignores every tag and text; SecureChat passes it to
 * Logger.init, so per-line callbacks are dropped.
 */
package com.ixderia.securechat;

import biz.calnovan.Logger;

final class LogListener implements Logger.LogListener {

  private static final LogListener INSTANCE = new LogListener();

  private LogListener() { }

  public static Logger.LogListener getInstance() {
    return INSTANCE;
  }

  @Override public void onLog(String tag, String text) {
  }
}
