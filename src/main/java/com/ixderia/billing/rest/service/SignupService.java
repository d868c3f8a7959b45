/*
 * Retrofit endpoints for sign-up: submit a new user, check an account's status with login details,
 * and fetch the domain list.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.Login;
import com.ixderia.billing.rest.dto.request.SignupUser;
import com.ixderia.billing.rest.dto.response.Domain;
import com.ixderia.billing.rest.dto.response.Status;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface SignupService {

  @POST("securepack/securepack/createAccept")
  Observable<Status> createAccept(@Body SignupUser signupUser);

  @POST("securepack/securepack/checkStatus")
  Observable<Status> checkStatus(@Body Login login);

  /**
   * Takes no parameters; each subscription to the returned Observable issues a new GET.
   */
  @GET("securepack/securepack/getDomainList")
  Observable<List<Domain>> domains();
}
