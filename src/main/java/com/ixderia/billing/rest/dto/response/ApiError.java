/*
 * Error response. RestErrorParser.toApiError always sets responseCode to the HTTP status,
 * replacing any value in the body.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class ApiError extends JsonResponse
{
    public ApiError()
    {
    }

    @SerializedName("responseCode")
    public int responseCode;

}
