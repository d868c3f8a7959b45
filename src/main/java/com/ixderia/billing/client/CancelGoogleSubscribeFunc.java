/*
 * Second stage of cancelGoogleSubscribe2. It takes the Token from getToken and sends the Google
 * subscription cancel request to the billing service at the client's base URL. The raw Retrofit
 * Response is emitted, so the caller checks the status code itself.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.response.Token;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

final class CancelGoogleSubscribeFunc implements Func1<Token, Observable<Response<ResponseBody>>> {

  private final BillingClient client;

  private CancelGoogleSubscribeFunc(BillingClient client) {
    this.client = client;
  }

  public static Func1<Token, Observable<Response<ResponseBody>>> create(BillingClient client) {
    return new CancelGoogleSubscribeFunc(client);
  }

  @Override
  public Observable<Response<ResponseBody>> call(Token token) {
    return ApiServiceFactory.createBillingService(client.getBaseUrl()).cancelGoogleSubscribe(token);
  }

}
