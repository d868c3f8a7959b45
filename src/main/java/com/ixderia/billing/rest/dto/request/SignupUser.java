package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sign-up form values. Serializable, because the screens hand it on in a Bundle.
 */
public class SignupUser extends JsonRequest implements Serializable
{
    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    // address where the service writes to the user
    @SerializedName("emailClient")
    public String emailClient;

    // the new account's name and domain, joined by getUpn
    @SerializedName("emailUser")
    public String emailUser;

    @SerializedName("emailDomain")
    public String emailDomain;

    @SerializedName("password")
    public String password;

    public SignupUser() {
    }

    public String getUpn() {
        return emailUser + "@" + emailDomain;
    }

}
