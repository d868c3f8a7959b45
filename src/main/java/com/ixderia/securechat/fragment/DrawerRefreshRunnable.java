/*
 * Runnable that calls refreshProfile on the captured DrawerMenuFragment each time it runs, on
 * whichever thread executes it.
 */
package com.ixderia.securechat.fragment;

final class DrawerRefreshRunnable implements Runnable {

  private final DrawerMenuFragment fragment;

  private DrawerRefreshRunnable(DrawerMenuFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable of(DrawerMenuFragment fragment) {
    return new DrawerRefreshRunnable(fragment);
  }

  @Override
  public void run() {
    fragment.refreshProfile();
  }
}
