/*
 * Runnable that shows one centered toast from the stored app context, text and duration;
 * SecureChat.showToast posts it to its main-thread Handler, because Toast.makeText needs a looper
 * thread.
 */
package com.ixderia.securechat;

import android.view.Gravity;
import android.widget.Toast;

final class ToastTask implements Runnable {

  private final SecureChat chat;
  private final String message;
  private final int duration;

  private ToastTask(SecureChat chat, String message, int duration) {
    this.chat = chat;
    this.message = message;
    this.duration = duration;
  }

  /**
   * A new task is made per call, so each queued toast keeps its own message and duration.
   */
  public static Runnable create(SecureChat chat, String message, int duration) {
    return new ToastTask(chat, message, duration);
  }

  @Override public void run() {
    final Toast toast = Toast.makeText(chat, message, duration);
    // Centers the toast with zero x and y offsets, replacing the platform's default position.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
}
