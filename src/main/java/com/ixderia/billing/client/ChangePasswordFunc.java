/*
 * Second stage of BillingClient.changePassword. With the Token from getToken, it sends a
 * ChangePassword body holding the new password to the password service at the client's base URL.
 * The raw Response is emitted for the caller to check.
 */
package com.ixderia.billing.client;

import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.request.ChangePassword;
import com.ixderia.billing.rest.dto.response.Token;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

final class ChangePasswordFunc implements Func1<Token, Observable<Response<ResponseBody>>> {

  private final BillingClient client;

  /**
   * Captured when the chain is built and read only once the Token arrives.
   */
  private final String newPassword;

  private ChangePasswordFunc(BillingClient client, String newPassword) {
    this.client = client;
    this.newPassword = newPassword;
  }

  public static Func1<Token, Observable<Response<ResponseBody>>> create(BillingClient client, String newPassword) {
    return new ChangePasswordFunc(client, newPassword);
  }

  @Override
  public Observable<Response<ResponseBody>> call(Token token) {
    return ApiServiceFactory.createPasswordService(client.getBaseUrl()).change(token, new ChangePassword(newPassword));
  }

}
