/*
 * Retrofit endpoints that publish, fetch and delete exchange photos, publish a public key and read
 * exchange status. Every call takes the whole Authorization header value from its caller and sends
 * it unchanged.
 */
package com.ixderia.billing.rest.service;

import com.ixderia.billing.rest.dto.request.ExchangePhoto;
import com.ixderia.billing.rest.dto.request.ExchangeUpn;
import com.ixderia.billing.rest.dto.request.PublishKey;
import com.ixderia.billing.rest.dto.response.ExchangePhotoResponse;
import com.ixderia.billing.rest.dto.response.ExchangeResponse;
import com.ixderia.billing.rest.dto.response.ExchangeStatus;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface ExchangeService {

  @PUT("exchange/photo")
  Observable<ExchangeResponse> publishPhoto(@Header("Authorization") String authorization,
      @Body ExchangePhoto photo);

  /**
   * A POST on the same path as publishPhoto: the UPN list travels in the body, and the reply is a
   * list of photos.
   */
  @POST("exchange/photo")
  Observable<List<ExchangePhotoResponse>> getPhoto(@Header("Authorization") String authorization,
      @Body ExchangeUpn emails);

  @POST("pgp/key/public")
  Observable<ExchangeResponse> putKey(@Header("Authorization") String authorization,
      @Body PublishKey publishKey);

  /**
   * Retrofit URL-encodes the identity before placing it in the path.
   */
  @DELETE("exchange/photo/{identity}")
  Observable<ExchangeResponse> deletePhoto(@Header("Authorization") String authorization,
      @Path("identity") String identity);

  @POST("exchange/status")
  Observable<List<ExchangeStatus>> status(@Header("Authorization") String authorization,
      @Body ExchangeUpn identity);
}
