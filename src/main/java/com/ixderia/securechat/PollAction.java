/*
 * Singleton tick handler for SecureChat's hourly interval. Once a model exists, it reads the last
 * 30 log rows and records them as an analytics event.
 */
package com.ixderia.securechat;

import biz.calnovan.Logger;

import com.ixderia.analytics.AnalyticsFacade;

import rx.functions.Action1;

final class PollAction implements Action1 {

  private static final PollAction INSTANCE = new PollAction();

  private PollAction() { }

  public static Action1 lambdaFactory$() {
    return INSTANCE;
  }

  /**
   * The tick value in o is ignored; while getModel is still null, a tick sends nothing.
   */
  @Override public void call(Object o) {
    int showNumRows = 30;
    if (SecureChat.getModel() != null) {
      String log = Logger.readLog(showNumRows);
      AnalyticsFacade.getInstance().recordEvent("SecureChatLogs:: ", log);
    }
  }
}
