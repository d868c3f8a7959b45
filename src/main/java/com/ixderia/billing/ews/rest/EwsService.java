package com.ixderia.billing.ews.rest;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import rx.Observable;

public interface EwsService {

  /**
   * Get user's photo from Microsoft Exchange.
   * @param email account id
   * @param size tell the server the preferred image size
   * @return the photo data content
   */
  @Streaming
  @GET("GetUserPhoto")
  Observable<ResponseBody> getPhoto(@Query("email") String email, @Query("size")PhotoSize size);
}
