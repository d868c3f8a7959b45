package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in body of the billing API: the account's login (its upn or email) and its password. The
 * password is null where only the login is sent.
 */
public class Login extends JsonRequest
{
    @SerializedName("login")
    public String login;

    @SerializedName("password")
    public String password;

    public Login() {
    }

    public Login(String login, String password) {
        this.login = login;
        this.password = password;
    }

}
