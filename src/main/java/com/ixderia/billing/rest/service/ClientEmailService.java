/*
 * Retrofit endpoints that read and replace the client's email record; both send the Token as a
 * query parameter and parse the reply into an EmailClientStatus.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.EmailClient;
import com.ixderia.billing.rest.dto.response.EmailClientStatus;
import com.ixderia.billing.rest.dto.response.Token;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ClientEmailService {

  @GET("securepack/securepack/fetchClientEmail")
  Observable<EmailClientStatus> fetch(@Query("token") Token token);

  /**
   * The EmailClient goes in the request body through the Retrofit converter in use.
   */
  @POST("securepack/securepack/updateClientEmail")
  Observable<EmailClientStatus> update(@Query("token") Token token, @Body EmailClient emailClient);
}
