/*
 * Request body with the details of a subscription purchase. JsonRequest.toJson writes its public
 * fields under the JSON keys shown, and leaves out any field that is null.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class CreateSubscribe extends JsonRequest
{
    @SerializedName("packageName")
    public String packageName;

    @SerializedName("subscriptionId")
    public String subscriptionId;

    @SerializedName("purchaseToken")
    public String purchaseToken;

    // Google account id of the user
    @SerializedName("googleId")
    public String googleId;

}
