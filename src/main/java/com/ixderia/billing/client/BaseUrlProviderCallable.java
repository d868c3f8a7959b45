/*
 * Same lazy base-URL read as BaseUrlCallable, but used by BillingClient.getToken. Through
 * Observable.fromCallable, discovery waits for subscription and its errors go to onError.
 */
package com.ixderia.billing.client;

import java.util.concurrent.Callable;

final class BaseUrlProviderCallable implements Callable<String> {

  private final BillingClient client;

  private BaseUrlProviderCallable(BillingClient client) {
    this.client = client;
  }

  public static Callable<String> create(BillingClient client) {
    return new BaseUrlProviderCallable(client);
  }

  @Override
  public String call() {
    return client.getBaseUrl();
  }

}
