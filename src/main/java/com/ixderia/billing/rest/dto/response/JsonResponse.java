/*
 * Base for every response DTO.
 */
package com.ixderia.billing.rest.dto.response;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public abstract class JsonResponse
{
    // generic message for all responses
    @SerializedName("message")
    public String message;

    /**
     * True for any non-null, non-empty message, including a message that is only whitespace; null
     * and "" both count as no message.
     */
    public boolean hasErrorMessage()
    {
        return !TextUtils.isEmpty(message);
    }

    /**
     * Uses a new default Gson on each call, so null fields are left out of the output.
     */
    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

}
