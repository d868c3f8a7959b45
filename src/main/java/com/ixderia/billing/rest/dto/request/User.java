/*
 * Nested part of PublishKey that holds a user name and an email address. It has no no-argument
 * constructor, so it is built explicitly rather than read back from JSON.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class User extends JsonRequest
{
    @SerializedName("userName")
    public String userName;

    @SerializedName("emailAddress")
    public String emailAddress;

    public User(String userName, String emailAddress)
    {
        this.userName = userName;
        this.emailAddress = emailAddress;
    }

}
