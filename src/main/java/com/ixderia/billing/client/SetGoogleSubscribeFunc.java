/*
 * Second stage of BillingClient.subscribeGoogle. It holds the purchase details until the Token
 * arrives. It then builds a CreateSubscribe through client.createSubscribe and posts it with the
 * Token to the billing service at the client's base URL. The raw Response is emitted.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.request.CreateSubscribe;
import com.ixderia.billing.rest.dto.response.Token;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

final class SetGoogleSubscribeFunc implements Func1<Token, Observable<Response<ResponseBody>>> {

  private final BillingClient client;

  /**
   * Stored in constructor order. Callers must pass values in that same positional order, because
   * each one lands in the request field of the matching createSubscribe parameter.
   */
  private final String purchaseToken;
  private final String subscriptionId;
  private final String googleId;
  private final String packageName;

  private SetGoogleSubscribeFunc(BillingClient client,
      String purchaseToken, String subscriptionId, String googleId, String packageName) {
    this.client = client;
    this.purchaseToken = purchaseToken;
    this.subscriptionId = subscriptionId;
    this.googleId = googleId;
    this.packageName = packageName;
  }

  public static Func1<Token, Observable<Response<ResponseBody>>> create(BillingClient client,
      String purchaseToken, String subscriptionId, String googleId, String packageName) {
    return new SetGoogleSubscribeFunc(client, purchaseToken, subscriptionId, googleId, packageName);
  }

  @Override
  public Observable<Response<ResponseBody>> call(Token token) {
    // The request is rebuilt on each call, so each Token emission gets a fresh CreateSubscribe.
    final CreateSubscribe request = client.createSubscribe(purchaseToken, subscriptionId, googleId, packageName);
    return ApiServiceFactory.createBillingService(client.getBaseUrl()).setGoogleSubscribe(token, request);
  }

}
