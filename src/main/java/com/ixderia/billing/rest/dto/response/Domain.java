/*
 * Response that holds a numeric id and a domain name. toString returns only the name, so it can be
 * shown in lists directly.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class Domain extends JsonResponse
{
    public Domain()
    {
    }

    @SerializedName("id")
    public long id;

    @SerializedName("domain")
    public String domain;

    @Override
    public String toString()
    {
        return domain;
    }

}
