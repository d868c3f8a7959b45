/*
 * Shared stateless Action1 that logs each received Throwable through biz.calnovan.Logger.error and
 * does nothing else.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ContactEditLogErrorAction implements Action1 {
  private static final ContactEditLogErrorAction instance = new ContactEditLogErrorAction();

  private ContactEditLogErrorAction() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    biz.calnovan.Logger.error((Throwable) o);
  }
}
