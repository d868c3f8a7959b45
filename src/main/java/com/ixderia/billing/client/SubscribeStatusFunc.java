/*
 * Second stage of BillingClient.getSubscribeStatus2. It sends the Token from getToken to the
 * billing service at the client's base URL and emits the parsed SubscribeInfo.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.response.SubscribeInfo;
import com.ixderia.billing.rest.dto.response.Token;

import rx.Observable;
import rx.functions.Func1;

final class SubscribeStatusFunc implements Func1<Token, Observable<SubscribeInfo>> {

  private final BillingClient client;

  private SubscribeStatusFunc(BillingClient client) {
    this.client = client;
  }

  public static Func1<Token, Observable<SubscribeInfo>> create(BillingClient client) {
    return new SubscribeStatusFunc(client);
  }

  @Override
  public Observable<SubscribeInfo> call(Token token) {
    return ApiServiceFactory.createBillingService(client.getBaseUrl()).getSubscribeStatus(token);
  }

}
