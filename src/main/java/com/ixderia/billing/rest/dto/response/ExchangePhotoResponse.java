/*
 * Response that carries an account identifier and its thumbnail string.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class ExchangePhotoResponse extends ExchangeResponse
{
    public ExchangePhotoResponse() {}

    @SerializedName("upn")
    public String upn;

    @SerializedName("thumbnail")
    public String thumbnail;
}
