/*
 * Nested flags in ExchangeStatus for the email, voice and chat features. Each flag is false when
 * the JSON omits it.
 */
package com.ixderia.billing.rest.dto.response;

import com.google.gson.annotations.SerializedName;

public class ExchangeActive extends ExchangeResponse
{
    public ExchangeActive() {}

    @SerializedName("email")
    public boolean email;

    @SerializedName("voice")
    public boolean voice;

    @SerializedName("chat")
    public boolean chat;
}
