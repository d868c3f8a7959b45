/*
 * Singleton Runnable that calls startService on SecureChat.model; initModels posts it 2000 ms
 * after assigning the model.
 */
package com.ixderia.securechat;

final class ModelShutdownTask implements Runnable {

  private static final ModelShutdownTask INSTANCE = new ModelShutdownTask();

  private ModelShutdownTask() {
  }

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override public void run() {
    SecureChat.model.startService();
  }
}
