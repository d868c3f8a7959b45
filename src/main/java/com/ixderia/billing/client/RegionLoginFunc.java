/*
 * Logs in against the Edalib service, rather than the login service, at the base URL received from
 * the stream. It sends the shared loginRequest. It is the second step of getRegionToken, after
 * BaseUrlCallable.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.response.Token;

import rx.Observable;
import rx.functions.Func1;

final class RegionLoginFunc implements Func1<String, Observable<Token>> {

  private final BillingClient client;

  private RegionLoginFunc(BillingClient client) {
    this.client = client;
  }

  public static Func1<String, Observable<Token>> create(BillingClient client) {
    return new RegionLoginFunc(client);
  }

  @Override
  public Observable<Token> call(String baseUrl) {
    return ApiServiceFactory.createEdalibService(baseUrl).login(client.loginRequest);
  }

}
