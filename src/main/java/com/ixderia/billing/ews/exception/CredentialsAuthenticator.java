package com.ixderia.billing.ews.exception;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a server's 401 challenge with Basic credentials of the account. Once they were sent and
 * refused, it gives up (null) rather than asking again.
 */
public class CredentialsAuthenticator implements Authenticator {
  private final String account;
  private final String password;

  public CredentialsAuthenticator(String account, String password) {
    this.account = account;
    this.password = password;
  }

  @Override
  public Request authenticate(Route route, Response response) {
    if (response.request().header("Authorization") != null) {
      return null;
    }
    return response.request().newBuilder()
        .header("Authorization", Credentials.basic(account, password))
        .build();
  }
}
