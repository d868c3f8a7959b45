package com.e.a.util;

/**
 * <p>Simple convenience methods that permit you to throw exceptions with one line of code.</p>
 */
public final class Preconditions {
  /**
   * Ensures that an object reference is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }
}
