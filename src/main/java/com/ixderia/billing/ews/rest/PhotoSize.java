package com.ixderia.billing.ews.rest;

/**
 * Photo size asked of Exchange's GetUserPhoto: square, written as HR{n}x{n}, e.g. HR360x360.
 */
public class PhotoSize {
  private final int size;

  public PhotoSize(int size) {
    this.size = size;
  }

  @Override
  public String toString() {
    return "HR" + size + "x" + size;
  }
}
