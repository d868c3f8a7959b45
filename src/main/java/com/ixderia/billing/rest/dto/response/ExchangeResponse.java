/*
 * Base for the Exchange responses. It adds a numeric responseCode and a detailMessage to the
 * inherited message.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class ExchangeResponse extends JsonResponse
{

    public ExchangeResponse() {}

    @SerializedName("responseCode")
    public int responseCode;

    @SerializedName("detailMessage")
    public String detailMessage;

}
