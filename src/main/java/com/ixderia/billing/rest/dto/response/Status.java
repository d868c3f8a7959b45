/*
 * Response with a textual process state.
 */
package com.ixderia.billing.rest.dto.response;

import com.ixderia.billing.client.BillingTypes;
import com.google.gson.annotations.SerializedName;

public class Status extends JsonResponse
{

    public Status()
    {
    }

    @SerializedName("status")
    public String status;

    /**
     * valueOf needs the exact, case-sensitive constant name. An unknown string throws
     * IllegalArgumentException, while a missing status returns null.
     */
    public BillingTypes.ProcessState getStatus()
    {
        return status == null ? null : BillingTypes.ProcessState.valueOf(status);
    }

    @Override
    public String toString()
    {
        return status;
    }
}
