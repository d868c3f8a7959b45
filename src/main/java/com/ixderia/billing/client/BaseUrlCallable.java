/*
 * Reads the client's base URL inside a Callable. BillingClient.getRegionToken wraps it in
 * Observable.fromCallable, so URL discovery runs only on subscription and any exception it throws
 * reaches the stream's onError.
 */
package com.ixderia.billing.client;

import java.util.concurrent.Callable;

final class BaseUrlCallable implements Callable<String> {

  private final BillingClient client;

  private BaseUrlCallable(BillingClient client) {
    this.client = client;
  }

  public static Callable<String> create(BillingClient client) {
    return new BaseUrlCallable(client);
  }

  @Override
  public String call() {
    return client.getBaseUrl();
  }

}
