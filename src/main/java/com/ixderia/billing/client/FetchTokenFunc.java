/*
 * Despite its name, it takes a Token and fetches the EmailClientStatus from the client-email
 * service at the client's base URL. It serves as the flatMap stage of
 * BillingClient.getEmailClientStatus after getToken.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.response.EmailClientStatus;
import com.ixderia.billing.rest.dto.response.Token;

import rx.Observable;
import rx.functions.Func1;

final class FetchTokenFunc implements Func1<Token, Observable<EmailClientStatus>> {

  private final BillingClient client;

  private FetchTokenFunc(BillingClient client) {
    this.client = client;
  }

  public static Func1<Token, Observable<EmailClientStatus>> create(BillingClient client) {
    return new FetchTokenFunc(client);
  }

  @Override
  public Observable<EmailClientStatus> call(Token token) {
    return ApiServiceFactory.createClientEmailService(client.getBaseUrl()).fetch(token);
  }

}
