/*
 * Request body with a single "emailClient" field; when that field is null, the JSON is just an
 * empty object.
 */
package com.ixderia.billing.rest.dto.request;

import com.google.gson.annotations.SerializedName;

public class EmailClient extends JsonRequest
{

    @SerializedName("emailClient")
    public String emailClient;

    public EmailClient() {
    }

    public EmailClient(String emailClient) {
        this.emailClient = emailClient;
    }

}
