package com.ixderia.securechat.fragment;

import rx.functions.Func1;

/**
 * Maps the exception thrown while fetching the KB data.
 */
final class ThrowableMapper
    implements Func1<Throwable, Object> {

  /** The singleton instance for this class. */
  private final static ThrowableMapper INSTANCE = new ThrowableMapper();

  private ThrowableMapper() {}

  /**
   * Stateless, so one shared instance serves every stream. It returns a raw Func1, so types go
   * unchecked.
   */
  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Throwable throwable) {
    return KbListFragment.mapLoadError(throwable);
  }
}
