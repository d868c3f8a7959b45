/*
 * Logs in against the login service at the base URL received from the stream and emits the Token.
 * It sends the client's shared loginRequest. It is the second step of getToken, after
 * BaseUrlProviderCallable.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.response.Token;

import rx.Observable;
import rx.functions.Func1;

final class LoginFunc implements Func1<String, Observable<Token>> {

  private final BillingClient client;

  private LoginFunc(BillingClient client) {
    this.client = client;
  }

  public static Func1<String, Observable<Token>> create(BillingClient client) {
    return new LoginFunc(client);
  }

  @Override
  public Observable<Token> call(String baseUrl) {
    return ApiServiceFactory.createLoginService(baseUrl).login(client.loginRequest);
  }

}
