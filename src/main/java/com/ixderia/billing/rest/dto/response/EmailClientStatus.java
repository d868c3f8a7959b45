/*
 * Response that gives a verification status for an email client as an integer ordinal.
 */
package com.ixderia.billing.rest.dto.response;

import com.ixderia.billing.client.BillingTypes;
import com.google.gson.annotations.SerializedName;

public class EmailClientStatus extends JsonResponse
{
    public EmailClientStatus()
    {
    }

    @SerializedName("emailClient")
    public String emailClient;

    @SerializedName("status")
    public int status;

    /**
     * Maps the integer to a constant by its position, so the server's numbering must match the
     * enum declaration order. Example: 1 gives the second constant, and a missing field (0) gives
     * the first. A negative value or one past the end throws ArrayIndexOutOfBoundsException.
     */
    public BillingTypes.VerificationState getStatus() {
        return BillingTypes.VerificationState.values()[status];
    }

    @Override
    public String toString()
    {
        return emailClient + " " + status;
    }
}
