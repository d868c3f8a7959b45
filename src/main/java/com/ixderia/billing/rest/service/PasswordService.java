/*
 * Retrofit endpoints that request a password reset by email, change the password for a Token, and
 * close the user's sessions.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.ChangePassword;
import com.ixderia.billing.rest.dto.request.Email;
import com.ixderia.billing.rest.dto.response.Token;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface PasswordService {

  /**
   * Void: no body value is parsed, so subscribers learn only completion or error.
   */
  @POST("securepack/securepack/resetPassword")
  Observable<Void> reset(@Body Email email);

  /**
   * The Response wrapper exposes the status and raw body for non-2xx replies as well.
   */
  @POST("securepack/securepack/changePassword")
  Observable<Response<ResponseBody>> change(@Query("token") Token token,
      @Body ChangePassword changePassword);

  @GET("securepack/securepack/closeUserSessions")
  Observable<Void> closeSession(@Query("token") Token token);
}
