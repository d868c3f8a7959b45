/*
 * Each constructor throws a plain RuntimeException carrying the given message or "Stub!", so
 * construction never returns.
 */
package com.ixderia.billing.ews.exception;

public class EwsException extends RuntimeException {

  public EwsException() { throw new RuntimeException("Stub!"); }

  public EwsException(String message) { throw new RuntimeException(message); }

  public EwsException(String message, Throwable cause) { throw new RuntimeException(message); }

}
