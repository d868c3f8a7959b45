/*
 * Supplies the billing library with a fixed SKU and token through BillingDetails, as one lazily
 * created shared instance.
 */
package com.ixderia.securechat;

import com.ixderia.billing.BillingDetails;

public class AppConfig implements BillingDetails {

  public static AppConfig getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override public String getSku() {
    return "securechat";
  }

  @Override public String getToken() {
    return "APP_TOKEN_PLACEHOLDER";
  }

  /**
   * The JVM initializes this holder on the first getInstance call, creating INSTANCE exactly once.
   */
  private static final class InstanceHolder {
    static final AppConfig INSTANCE = new AppConfig();
  }
}
