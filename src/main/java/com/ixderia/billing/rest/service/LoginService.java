/*
 * Two Retrofit calls to the same login endpoint that differ only in how a failure reaches the
 * caller.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.Login;
import com.ixderia.billing.rest.dto.response.Token;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface LoginService {

  /**
   * Emits the Response even for non-2xx codes, so the status can be checked without an error.
   */
  @POST("securepack/securepack/login")
  Observable<Response<Token>> checkCredentials(@Body Login login);

  @POST("securepack/securepack/login")
  Observable<Token> login(@Body Login loginInfo);
}
