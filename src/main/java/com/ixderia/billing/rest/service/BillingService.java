/*
 * Declares the Retrofit endpoints for the subscription pack. They register a Google subscription,
 * read its status and cancel it. Each returns an RxJava Observable and sends the Token as the
 * token query parameter.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.CreateSubscribe;
import com.ixderia.billing.rest.dto.response.SubscribeInfo;
import com.ixderia.billing.rest.dto.response.Token;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface BillingService {

  /**
   * Wrapped in Response so the caller gets the HTTP status and raw body even for a non-2xx reply,
   * instead of an error.
   */
  @POST("securepack/securepack/setGoogleSubscribe")
  Observable<Response<ResponseBody>> setGoogleSubscribe(@Query("token") Token token,
      @Body CreateSubscribe subscribe);

  @GET("securepack/securepack/get")
  Observable<SubscribeInfo> getSubscribeStatus(@Query("token") Token token);

  @GET("securepack/securepack/cancelGoogleSubscribe")
  Observable<Response<ResponseBody>> cancelGoogleSubscribe(@Query("token") Token token);
}
