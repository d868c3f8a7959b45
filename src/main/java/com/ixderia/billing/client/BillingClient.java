/*
 * Entry point for the billing REST API, where each public method returns an Observable for one
 * call. Authenticated calls first log in through getToken, or through getRegionToken for account
 * info. They then flatMap the Token into a small Func1 that builds a service on getBaseUrl and
 * sends the request. The base URL is resolved from the domain through Discovery once and cached.
 * The Login built in the constructor is reused for every login. Token-based calls do no work until
 * subscribed, but checkStatus2 and resetPassword resolve the URL as soon as they are called.
 */
package com.ixderia.billing.client;

import android.text.TextUtils;

import com.ixderia.billing.AbstractBillingEntry;
import com.ixderia.billing.discovery.Discovery;
import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.dto.request.CreateSubscribe;
import com.ixderia.billing.rest.dto.request.Email;
import com.ixderia.billing.rest.dto.request.Login;
import com.ixderia.billing.rest.dto.response.EdalibStatus;
import com.ixderia.billing.rest.dto.response.EmailClientStatus;
import com.ixderia.billing.rest.dto.response.Status;
import com.ixderia.billing.rest.dto.response.SubscribeInfo;
import com.ixderia.billing.rest.dto.response.Token;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public class BillingClient extends AbstractBillingEntry {

  private final String domain;
  /**
   * Cached result of getBaseUrl. It stays null until first use.
   */
  private String baseUrl;

  /**
   * Shared login body, built once from the domain and community and sent by both LoginFunc and
   * RegionLoginFunc.
   */
  final Login loginRequest;

  /**
   * Passes a null community, which goes straight into the Login request.
   */
  public BillingClient(String domainPrefix) {
    this(domainPrefix, null);
  }

  public BillingClient(String domainPrefix, String community) {
    this.domain = domainPrefix;
    this.loginRequest = new Login(domain, community);
  }

  final String getBaseUrl() {
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = String.format("https://%s/api.php/", Discovery.billingApiHost(extractSuffix(domain)));
    }
    return baseUrl;
  }

  public Observable<Status> checkStatus2() {
    // The URL is resolved here, at call time, not when the returned Observable is subscribed.
    final String baseUrl = getBaseUrl();
    return ApiServiceFactory.createSignupService(baseUrl).checkStatus(loginRequest);
  }

  public Observable<Response<EdalibStatus>> getAccountInfo2(String email) {
    // Uses the region login, unlike the other authenticated calls, which use getToken.
    return getRegionToken().flatMap(AccountInfoFunc.create(this, email));
  }

  /**
   * Maps the arguments to the request fields by position: description becomes subscriptionId and
   * productId becomes googleId.
   */
  final CreateSubscribe createSubscribe(String purchaseToken, String description, String productId, String packageName) {
    CreateSubscribe cs =  new CreateSubscribe();
    cs.purchaseToken = purchaseToken;
    cs.subscriptionId = description;
    cs.packageName = packageName;
    cs.googleId = productId;
    return cs;
  }

  public Observable<Response<ResponseBody>> subscribeGoogle(String subscriptionId, String purchaseToken, String description, String productId) {
    // Arguments reach createSubscribe by position. description becomes the request's
    // subscriptionId, productId its googleId, and subscriptionId its packageName.
    return getToken().flatMap(SetGoogleSubscribeFunc.create(this, purchaseToken, description, productId, subscriptionId));
  }

  public Observable<SubscribeInfo> getSubscribeStatus2() {
    return getToken().flatMap(SubscribeStatusFunc.create(this));
  }

  public Observable<Response<ResponseBody>> cancelGoogleSubscribe2() {
    return getToken().flatMap(CancelGoogleSubscribeFunc.create(this));
  }

  public Observable<EmailClientStatus> getEmailClientStatus() {
    return getToken().flatMap(FetchTokenFunc.create(this));
  }

  public Observable<Response<ResponseBody>> changePassword(String newPassword) {
    return getToken().flatMap(ChangePasswordFunc.create(this, newPassword));
  }

  public Observable<Void> resetPassword(String email) {
    return ApiServiceFactory.createPasswordService(getBaseUrl()).reset(new Email(email));
  }


  /**
   * Defers the URL read to subscription, then logs in against the Edalib service at that URL.
   */
  private Observable<Token> getRegionToken() {
    return Observable.fromCallable(BaseUrlCallable.create(this)).flatMap(RegionLoginFunc.create(this));
  }

  /**
   * Defers the URL read to subscription, then logs in through the login service and emits the
   * resulting Token.
   */
  public Observable<Token> getToken() {
    return Observable.fromCallable(BaseUrlProviderCallable.create(this)).flatMap(LoginFunc.create(this));
  }

}
