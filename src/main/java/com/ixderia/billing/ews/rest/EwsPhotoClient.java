package com.ixderia.billing.ews.rest;

import android.text.TextUtils;

import okhttp3.ResponseBody;

import rx.Observable;

public class EwsPhotoClient {
  public static String buildServiceUrl(String domain) {
    if (TextUtils.isEmpty(domain)) {
      domain = "ews.host.example";
    }
    return "https://" + domain + "/ews/Exchange.asmx/s/";
  }

  /**
   * Get a user's photo.
   * @param host host name of Exchange server
   * @param email account
   * @param password account password
   * @param size preferred image size
   */
  public static Observable<ResponseBody> getPhoto3(String host, String email, String password, int size) {
    final PhotoSize photoSize = new PhotoSize(size);
    // A new HTTP client carrying this account's credentials is built for every request, with
    // logging off.
    return RetrofitFactory.createRetrofit(buildServiceUrl(host), email, password, false)
        .create(EwsService.class)
        .getPhoto(email, photoSize);
  }

  /**
   * Get a user's photo. The photo size will be 360 by default.
   * @param host host name of Exchange server
   * @param email account
   * @param password account password
   */
  public static Observable<ResponseBody> getPhoto2(String host, String email, String password) {
    return getPhoto3(host, email, password, 360);
  }

  /**
   * Get a user's photo using another account's credentials.
   * @param email the email you want to get photo of
   * @param host host name of Exchange server
   * @param loginAccount used to carry out the request
   * @param password login account password
   * @return photo data
   */
  public static Observable<ResponseBody> getPhoto5(String email, String host, String loginAccount, String password) {
    return getPhoto4(email, host, loginAccount, password, 360);
  }

  /**
   * Authenticates as loginAccount but asks for the photo of email. getPhoto3 covers the case where
   * both are the same account.
   */
  public static Observable<ResponseBody> getPhoto4(String email, String host, String loginAccount, String password, int size) {
    final PhotoSize photoSize = new PhotoSize(size);
    return RetrofitFactory.createRetrofit(buildServiceUrl(host), loginAccount, password, false)
        .create(EwsService.class)
        .getPhoto(email, photoSize);
  }
}
