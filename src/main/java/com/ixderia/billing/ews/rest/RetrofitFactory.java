/*
 * Builds Retrofit instances for the EWS REST calls. createRetrofit sets the base URL, Gson
 * conversion and RxJava call adaptation, and supplies an OkHttpClient from createHttpClient. That
 * client carries the account credentials through CredentialsAuthenticator, which OkHttp consults
 * when a response requires authentication. A new client is built on every call.
 */
package com.ixderia.billing.ews.rest;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import com.ixderia.billing.ews.exception.CredentialsAuthenticator;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitFactory {
  public static OkHttpClient createHttpClient(String account, String password, boolean enableLog) {
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // The interceptor is always added, and at Level.NONE it logs nothing. Level.BODY logs headers
    // and full bodies.
    loggingInterceptor.setLevel(enableLog ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    final CredentialsAuthenticator authenticator = new CredentialsAuthenticator(account, password);
    // Connect times out after 10 seconds, and each read or write after 30 seconds.
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .authenticator(authenticator);
    return builder.build();
  }
  /**
   * Retrofit rejects a base URL that does not end with "/". EwsPhotoClient.buildServiceUrl always
   * supplies that trailing slash.
   */
  public static Retrofit createRetrofit(@NonNull String baseUrl, String account, String password, boolean enableLog) {
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .client(createHttpClient(account, password, enableLog))
        .build();
  }
}
