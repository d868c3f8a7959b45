/*
 * Account details response with identifiers, a display name, the password-set time as a raw
 * string, and a nested ExchangeActive with feature flags.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class ExchangeStatus extends ExchangeResponse
{

    public ExchangeStatus() {}

    @SerializedName("upn")
    public String upn;

    @SerializedName("mail")
    public String mail;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("passwordLastSet")
    public String passwordLastSet;

    /**
     * Null when the response has no "active" object, so check it before reading the flags.
     */
    @SerializedName("active")
    public ExchangeActive active;

}
