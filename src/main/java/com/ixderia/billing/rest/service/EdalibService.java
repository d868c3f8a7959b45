/*
 * Retrofit endpoints for an account lookup by token and email, and for the login that yields a
 * Token.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.Login;
import com.ixderia.billing.rest.dto.response.EdalibStatus;
import com.ixderia.billing.rest.dto.response.Token;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface EdalibService {

  @GET("edalib/account/get")
  Observable<Response<EdalibStatus>> getAccountInfo(@Query("token") Token token,
      @Query("email") String email);

  /**
   * Same path as LoginService.login; an HTTP error reaches the subscriber as onError rather than
   * as a value.
   */
  @POST("securepack/securepack/login")
  Observable<Token> login(@Body Login login);
}
