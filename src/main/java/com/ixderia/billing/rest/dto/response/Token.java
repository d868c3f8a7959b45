/*
 * Response that carries a single token string.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class Token extends JsonResponse
{
    public Token()
    {
    }

    @SerializedName("token")
    public String token;

    /**
     * Returns the bare token, or null when the response had none.
     */
    @Override
    public String toString()
    {
        return token;
    }

}
