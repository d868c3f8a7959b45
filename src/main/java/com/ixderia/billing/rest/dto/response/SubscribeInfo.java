/*
 * Response with a subscription end date as a raw string and the status as an integer ordinal.
 */
package com.ixderia.billing.rest.dto.response;

import com.ixderia.billing.client.BillingTypes;
import com.google.gson.annotations.SerializedName;

public class SubscribeInfo extends JsonResponse
{

    public SubscribeInfo()
    {
    }

    @SerializedName("endDate")
    public String endDate;

    @SerializedName("status")
    public int status;

    /**
     * Indexes the enum by position, so 0 (also the value when the field is missing) is the first
     * constant. An out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    public BillingTypes.SubscriptionStatus getStatus() {
        return BillingTypes.SubscriptionStatus.values()[status];
    }

    /**
     * Goes through getStatus, so an invalid status makes toString throw as well.
     */
    @Override
    public String toString()
    {
        return "[ " + getStatus().name() + " : " + endDate + " ]";
    }
}
