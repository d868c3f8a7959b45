/*
 * Turns a login Token into the account-info request. For the Token emitted upstream, it gets a
 * service from ApiServiceFactory.createEdalibService on the client's base URL and asks for the
 * account info of the email captured at creation. BillingClient.getAccountInfo2 uses it as the
 * flatMap step after the region login.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.response.EdalibStatus;
import com.ixderia.billing.rest.dto.response.Token;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

final class AccountInfoFunc implements Func1<Token, Observable<Response<EdalibStatus>>> {

  private final BillingClient client;

  private final String email;

  private AccountInfoFunc(BillingClient client, String email) {
    this.client = client;
    this.email = email;
  }

  public static Func1<Token, Observable<Response<EdalibStatus>>> create(BillingClient client, String email) {
    return new AccountInfoFunc(client, email);
  }

  @Override
  public Observable<Response<EdalibStatus>> call(Token token) {
    return ApiServiceFactory.createEdalibService(client.getBaseUrl()).getAccountInfo(token, email);
  }

}
